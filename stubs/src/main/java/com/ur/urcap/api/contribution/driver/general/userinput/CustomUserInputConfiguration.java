// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.driver.general.userinput;

/**
 * Lets a driver add its own inputs to its installation card.
 */
public interface CustomUserInputConfiguration {
}
