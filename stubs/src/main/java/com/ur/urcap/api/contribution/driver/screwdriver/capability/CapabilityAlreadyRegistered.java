// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.driver.screwdriver.capability;

public class CapabilityAlreadyRegistered extends RuntimeException {

    public CapabilityAlreadyRegistered(String message) {
        super(message);
    }
}
