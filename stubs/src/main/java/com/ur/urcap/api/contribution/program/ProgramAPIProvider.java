// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.program;

import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;

public interface ProgramAPIProvider {

    ProgramAPI getProgramAPI();

    SystemAPI getSystemAPI();

    UserInterfaceAPI getUserInterfaceAPI();
}
