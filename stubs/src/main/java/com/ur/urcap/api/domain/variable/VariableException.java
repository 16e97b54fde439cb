// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.variable;

public class VariableException extends Exception {

    public VariableException(String message) {
        super(message);
    }
}
