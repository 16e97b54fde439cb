// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.driver.screwdriver;

public enum ScrewdriverOperationType {
    TIGHTEN,
    LOOSEN
}
