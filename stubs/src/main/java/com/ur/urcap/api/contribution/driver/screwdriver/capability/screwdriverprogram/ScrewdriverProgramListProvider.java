// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram;

public interface ScrewdriverProgramListProvider {
    void populateList(ScrewdriverProgramList programList);
}
