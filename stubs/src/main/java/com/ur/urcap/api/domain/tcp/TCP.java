// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.tcp;

import com.ur.urcap.api.domain.value.Pose;

public interface TCP {

    String getDisplayName();

    Pose getOffset();

    boolean isResolvable();
}
