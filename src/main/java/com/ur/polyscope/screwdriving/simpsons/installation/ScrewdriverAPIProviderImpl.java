/*
 * Bundles the pose factory, system API and IO model handed to the screwdriver contribution. The
 * values are fixed at construction and returned unchanged by the getters.
 */
package com.ur.polyscope.screwdriving.simpsons.installation;

import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverAPIProvider;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.io.IOModel;
import com.ur.urcap.api.domain.value.PoseFactory;

public class ScrewdriverAPIProviderImpl implements ScrewdriverAPIProvider {

  private PoseFactory poseFactory;
  private SystemAPI systemApi;
  private IOModel ioModel;

  /**
   * Package-private; the proxy installation service builds it from its InstallationAPIProvider.
   */
  ScrewdriverAPIProviderImpl(PoseFactory poseFactory,
                             SystemAPI systemApi,
                             IOModel ioModel) {
    this.poseFactory = poseFactory;
    this.systemApi = systemApi;
    this.ioModel = ioModel;
  }

  @Override
  public SystemAPI getSystemAPI() {
    return systemApi;
  }

  @Override
  public PoseFactory getPoseFactory() {
    return poseFactory;
  }

  @Override
  public IOModel getIOModel() {
    return ioModel;
  }

}
