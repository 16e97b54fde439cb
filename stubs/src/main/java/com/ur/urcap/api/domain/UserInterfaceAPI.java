// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain;

import com.ur.urcap.api.domain.userinteraction.UserInteraction;

public interface UserInterfaceAPI {
    UserInteraction getUserInteraction();
}
