// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.value.expression;

public class InvalidExpressionException extends Exception {

    public InvalidExpressionException(String message) {
        super(message);
    }
}
