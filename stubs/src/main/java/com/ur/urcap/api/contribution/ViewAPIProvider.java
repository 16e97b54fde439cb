// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution;

import com.ur.urcap.api.domain.SystemAPI;

public interface ViewAPIProvider {
    SystemAPI getSystemAPI();
}
