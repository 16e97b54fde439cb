/*
 * Exposes one AllCapabilities object through both capability accessors required by
 * ScrewdriverConfiguration, so the driver registers ordinary and feedback capabilities into the
 * same place.
 */
package com.ur.polyscope.screwdriving.simpsons;

import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverConfiguration;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.ScrewdriverCapabilities;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.ScrewdriverFeedbackCapabilities;

public class ScrewdriverConfigurationImpl implements ScrewdriverConfiguration {

  /**
   * Receives both kinds of capability registration, so AllCapabilities must implement
   * ScrewdriverCapabilities and ScrewdriverFeedbackCapabilities.
   */
  private final AllCapabilities screwdriverCapabilities;

  public ScrewdriverConfigurationImpl(AllCapabilities screwdriverCapabilities) {
    this.screwdriverCapabilities = screwdriverCapabilities;
  }

  @Override
  public ScrewdriverCapabilities getScrewdriverCapabilities() {
    return getAllScrewdriverCapabilities();
  }

  @Override
  public ScrewdriverFeedbackCapabilities getScrewdriverFeedbackCapabilities() {
    return getAllScrewdriverCapabilities();
  }

  /**
   * Both public getters return this same instance.
   */
  private AllCapabilities getAllScrewdriverCapabilities() {
    return screwdriverCapabilities;
  }

}
