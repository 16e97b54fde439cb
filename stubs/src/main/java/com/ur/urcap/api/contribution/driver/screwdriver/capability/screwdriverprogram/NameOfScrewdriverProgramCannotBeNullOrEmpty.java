// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram;

public class NameOfScrewdriverProgramCannotBeNullOrEmpty extends RuntimeException {

    public NameOfScrewdriverProgramCannotBeNullOrEmpty(String message) {
        super(message);
    }
}
