// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain;

import com.ur.urcap.api.domain.system.SystemSettings;
import com.ur.urcap.api.domain.system.capability.CapabilityManager;

public interface SystemAPI {

    SystemSettings getSystemSettings();

    CapabilityManager getCapabilityManager();
}
