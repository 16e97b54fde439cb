// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.urcaps.extensions.io;

/**
 * An output whose action when the program stops can be set.
 */
public interface IOextension {

    enum OutputAction {
        NONE,
        LOW_WHEN_PROGRAM_STOPPED
    }

    OutputAction getOutputIOAction();

    void setOutputIOAction(OutputAction outputAction);
}
