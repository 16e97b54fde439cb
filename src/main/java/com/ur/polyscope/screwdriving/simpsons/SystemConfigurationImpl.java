/*
 * Gives the screwdriver contribution access to system and installation services. Each getter asks
 * the InstallationAPIProvider again on every call instead of caching the result, so it returns
 * whatever the provider currently supplies.
 */
package com.ur.polyscope.screwdriving.simpsons;

import com.ur.urcap.api.contribution.driver.screwdriver.SystemConfiguration;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.domain.resource.ControllableResourceModel;
import com.ur.urcap.api.domain.resource.ResourceModel;
import com.ur.urcap.api.domain.system.capability.CapabilityManager;

public class SystemConfigurationImpl implements SystemConfiguration {

  private final InstallationAPIProvider apiProvider;

  public SystemConfigurationImpl(InstallationAPIProvider apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public CapabilityManager getCapabilityManager() {
    // Taken from the system API, whereas the two resource getters below use the installation API.
    return apiProvider.getSystemAPI().getCapabilityManager();
  }

  @Override
  public ResourceModel getResourceModel() {
    // Returns the controllable resource model, which is the object getControllableResourceModel
    // also returns.
    return apiProvider.getInstallationAPI().getControllableResourceModel();
  }

  @Override
  public ControllableResourceModel getControllableResourceModel() {
    return apiProvider.getInstallationAPI().getControllableResourceModel();
  }

}
