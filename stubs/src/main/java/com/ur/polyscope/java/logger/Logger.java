// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.java.logger;

/**
 * Writes to standard error, prefixed with the logging class's name.
 */
public class Logger {

    private final String name;

    Logger(String name) {
        this.name = name;
    }

    public void error(String message, Throwable throwable) {
        System.err.println("ERROR " + name + ": " + message + ": " + throwable);
    }
}
