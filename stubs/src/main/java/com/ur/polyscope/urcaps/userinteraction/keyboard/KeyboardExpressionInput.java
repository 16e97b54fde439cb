// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.urcaps.userinteraction.keyboard;

import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.value.expression.Expression;

import javax.swing.JTextField;

public interface KeyboardExpressionInput {

    void setInitialValue(String expression);

    void show(JTextField textField, KeyboardInputCallback<Expression> callback);
}
