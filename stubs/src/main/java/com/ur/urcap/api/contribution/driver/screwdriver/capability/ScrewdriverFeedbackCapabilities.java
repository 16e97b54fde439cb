// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.driver.screwdriver.capability;

import com.ur.urcap.api.contribution.driver.general.script.ScriptCodeGenerator;

/**
 * The checks a driver can script; each may be registered once, and only inside configureScrewdriver.
 */
public interface ScrewdriverFeedbackCapabilities {

    void registerDriveScrewOKCapability(ScriptCodeGenerator<DriveScrewOKParameters> generator);

    void registerDriveScrewNotOKCapability(ScriptCodeGenerator<DriveScrewNotOKParameters> generator);

    void registerScrewdriverReadyCapability(ScriptCodeGenerator<ScrewdriverReadyParameters> generator);
}
