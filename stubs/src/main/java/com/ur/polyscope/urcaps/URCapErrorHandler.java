// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.urcaps;

/**
 * Reports a failure of third-party code and gives the panel shown in its place.
 */
public interface URCapErrorHandler {

    void handle(RuntimeException exception);

    URCapErrorPanel getErrorPanel();
}
