package com.ur.polyscope.screwdriving.simpsons;

import com.ur.urcap.api.contribution.driver.screwdriver.capability.ScrewdriverCapabilities;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.ScrewdriverFeedbackCapabilities;

/**
 * Bundles ScrewdriverCapabilities and ScrewdriverFeedbackCapabilities into a single interface.
 */
public interface AllCapabilities extends ScrewdriverCapabilities, ScrewdriverFeedbackCapabilities {
}
