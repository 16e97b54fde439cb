package com.ur.polyscope.screwdriving.program;

import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.DriveScrewNotOKParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.DriveScrewOKParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.FeedScrewParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.PrepareToStartScrewdriverParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.ProgramSelectionParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.ScrewdriverReadyParameters;

/**
 * Convenience interface that encapsulates all the parameters that the simpsons screwdriver service can request from the contribution.
 */
public interface AllParameters extends ScrewdriverParameters, DriveScrewNotOKParameters, DriveScrewOKParameters, FeedScrewParameters,
        PrepareToStartScrewdriverParameters, ProgramSelectionParameters, ScrewdriverReadyParameters {}
