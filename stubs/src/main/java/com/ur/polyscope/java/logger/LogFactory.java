// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.java.logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Logger createLogger(Class<?> type) {
        return new Logger(type.getSimpleName());
    }
}
