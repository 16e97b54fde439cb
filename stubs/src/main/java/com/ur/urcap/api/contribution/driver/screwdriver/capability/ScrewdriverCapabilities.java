// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.driver.screwdriver.capability;

import com.ur.urcap.api.contribution.driver.general.script.ScriptCodeGenerator;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgramListProvider;

/**
 * The steps a driver can script; each may be registered once, and only inside configureScrewdriver.
 */
public interface ScrewdriverCapabilities {

    void registerPrepareToStartScrewdriverCapability(ScriptCodeGenerator<PrepareToStartScrewdriverParameters> generator);

    void registerProgramSelectionCapability(ScrewdriverProgramListProvider programListProvider,
                                            ScriptCodeGenerator<ProgramSelectionParameters> generator);

    void registerOperationTypeCapability();

    void registerFeedScrewCapability(ScriptCodeGenerator<FeedScrewParameters> generator);
}
