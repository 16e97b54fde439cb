// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.installation;

/**
 * Handed to an installation node service before its nodes are created.
 */
public interface ContributionConfiguration {
}
