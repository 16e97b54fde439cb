// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.driver.general.tcp;

/**
 * Lets a driver add the TCP of its device to the installation.
 */
public interface TCPConfiguration {
}
