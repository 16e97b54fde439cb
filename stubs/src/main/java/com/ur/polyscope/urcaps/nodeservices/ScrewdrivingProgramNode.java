// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.urcaps.nodeservices;

/**
 * Marks the Screwdriving program node service.
 */
public interface ScrewdrivingProgramNode {
}
