// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.io;

import com.ur.urcap.api.domain.util.Filter;

import java.util.Collection;

public interface IOModel {
    Collection<IO> getIOs(Filter<IO> filter);
}
