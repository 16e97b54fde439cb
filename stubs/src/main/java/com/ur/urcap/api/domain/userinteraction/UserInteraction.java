// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.userinteraction;

import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;

public interface UserInteraction {
    KeyboardInputFactory getKeyboardInputFactory();
}
