// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.urcaps.exception;

/**
 * A failure in third-party code, naming the third-party class and the host method that called it.
 */
public class ProxiedException extends RuntimeException {

    public ProxiedException(Throwable cause, Class<?> contributionClass, String callerClass, String callerMethod) {
        super(contributionClass.getName() + " failed in " + callerClass + "." + callerMethod + ": " + cause, cause);
    }
}
