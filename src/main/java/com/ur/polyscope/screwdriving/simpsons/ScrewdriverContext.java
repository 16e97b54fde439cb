/*
 * Per-node holder for a screwdriver's capability definitions and a flag saying whether
 * capabilities may be registered right now. The ViewContext is static and injected, so every
 * instance shares it.
 */
package com.ur.polyscope.screwdriving.simpsons;

import com.ur.swing.ViewContext;

import javax.inject.Inject;

public class ScrewdriverContext {

  /**
   * Shared by all instances; it stays null until injection calls setViewContext.
   */
  private static ViewContext viewContext;

  private final CapabilitiesDefinition capabilitiesDefinition = new CapabilitiesDefinition();
  /**
   * Starts false; the proxy service sets it to true only while the contribution's
   * configureScrewdriver runs.
   */
  private boolean capabilityRegistrationAllowed;

  @Inject
  public static void setViewContext(ViewContext viewContext) {
    ScrewdriverContext.viewContext = viewContext;
  }

  ViewContext getViewContext() {
    return viewContext;
  }

  public CapabilitiesDefinition getCapabilitiesDefinition() {
    return capabilitiesDefinition;
  }

  boolean isCapabilityRegistrationAllowed() {
    return capabilityRegistrationAllowed;
  }

  public void setCapabilityRegistrationAllowed(boolean capabilityRegistrationAllowed) {
    this.capabilityRegistrationAllowed = capabilityRegistrationAllowed;
  }

}
