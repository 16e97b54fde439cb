/*
 * Contract for getting an expression keyboard seeded with a starting value, and a callback that
 * stores the accepted expression into a data model under two keys.
 */
package com.ur.polyscope.screwdriving.util;

import com.ur.polyscope.urcaps.userinteraction.keyboard.KeyboardExpressionInput;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.value.expression.Expression;

public interface ExpressionKeyboard {
    KeyboardExpressionInput getExpressionKeyboard(String initialExpression);

    /**
     * The two keys name where the expression and its string value are written, and the undo
     * manager lets those writes be recorded together.
     */
    KeyboardInputCallback<Expression> getExpressionCallback(DataModel dataModel, String expressionKey,
                                                                   String expressionStringValueKey,
                                                                   UndoRedoManager undoRedoManager);
}
