// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.controllerinterface.synchroneous;

/**
 * Sends a script query to the robot controller and waits for its binary answer.
 */
public interface HMCInterface {
    HMCResponse sendHMCMessageAndWait(String message);
}
