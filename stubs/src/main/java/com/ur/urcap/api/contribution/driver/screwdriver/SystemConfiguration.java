// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.driver.screwdriver;

import com.ur.urcap.api.domain.resource.ControllableResourceModel;
import com.ur.urcap.api.domain.resource.ResourceModel;
import com.ur.urcap.api.domain.system.capability.CapabilityManager;

public interface SystemConfiguration {

    CapabilityManager getCapabilityManager();

    ResourceModel getResourceModel();

    ControllableResourceModel getControllableResourceModel();
}
