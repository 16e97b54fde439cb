// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.installation;

import com.ur.urcap.api.domain.InstallationAPI;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;

public interface InstallationAPIProvider {

    SystemAPI getSystemAPI();

    InstallationAPI getInstallationAPI();

    UserInterfaceAPI getUserInterfaceAPI();
}
