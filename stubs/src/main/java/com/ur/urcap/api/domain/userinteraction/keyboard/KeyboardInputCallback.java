// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.userinteraction.keyboard;

public interface KeyboardInputCallback<T> {
    void onOk(T value);
}
