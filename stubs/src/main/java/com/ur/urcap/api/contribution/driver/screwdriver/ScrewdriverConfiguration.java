// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.driver.screwdriver;

import com.ur.urcap.api.contribution.driver.screwdriver.capability.ScrewdriverCapabilities;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.ScrewdriverFeedbackCapabilities;

public interface ScrewdriverConfiguration {

    ScrewdriverCapabilities getScrewdriverCapabilities();

    ScrewdriverFeedbackCapabilities getScrewdriverFeedbackCapabilities();
}
