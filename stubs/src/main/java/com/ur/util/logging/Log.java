// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.util.logging;

/**
 * Writes to standard error.
 */
public final class Log {

    private Log() {
    }

    public static void error(String message) {
        System.err.println("ERROR " + message);
    }

    public static void error(String message, Throwable throwable) {
        error(message + ": " + throwable);
    }

    public static void warning(String message, Throwable throwable) {
        System.err.println("WARNING " + message + ": " + throwable);
    }
}
