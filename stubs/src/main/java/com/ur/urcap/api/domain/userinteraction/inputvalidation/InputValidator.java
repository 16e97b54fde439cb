// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.userinteraction.inputvalidation;

public interface InputValidator<T> {

    boolean isValid(T value);

    String getMessage(T value);
}
