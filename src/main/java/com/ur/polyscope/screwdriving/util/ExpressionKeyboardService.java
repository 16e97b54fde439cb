/*
 * Hands out an injected expression keyboard and builds callbacks that store an accepted
 * expression. getExpressionKeyboard seeds the one shared keyboard instance with an initial value.
 * getExpressionCallback returns a callback whose onOk converts the expression into a branch node,
 * then writes its script code and its display text into the data model as a single recorded undo
 * step.
 */
package com.ur.polyscope.screwdriving.util;

import com.ur.polyscope.urcaps.userinteraction.keyboard.ExpressionInput;
import com.ur.polyscope.urcaps.userinteraction.keyboard.KeyboardExpressionInput;
import com.ur.swing.expression.ExpressionBranchNode;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.value.expression.Expression;

import java.util.Objects;

import javax.inject.Inject;

public class ExpressionKeyboardService implements ExpressionKeyboard {

    private final KeyboardExpressionInput keyboardExpressionInput;
    private final ExpressionInput expressionInput;

    @Inject
    public ExpressionKeyboardService(final KeyboardExpressionInput keyboardExpressionInput,
                                     final ExpressionInput expressionInput) {
        this.keyboardExpressionInput = keyboardExpressionInput;
        this.expressionInput = expressionInput;
    }

    public KeyboardExpressionInput getExpressionKeyboard(final String initialExpression) {
        // A null initial value leaves whatever the shared keyboard already holds, because the same
        // instance is returned on every call.
        if (Objects.nonNull(initialExpression)) {
            keyboardExpressionInput.setInitialValue(initialExpression);
        }

        return keyboardExpressionInput;
    }

    public KeyboardInputCallback<Expression> getExpressionCallback(final DataModel dataModel,
                                                                   final String expressionKey,
                                                                   final String expressionStringValueKey,
                                                                   final UndoRedoManager undoRedoManager) {
        return new KeyboardInputCallback<Expression>() {
            @Override
            public void onOk(final Expression expression) {
                // The conversion runs before recording starts, so only the data model writes fall
                // inside the undo step.
                final ExpressionBranchNode expressionBranchNode = expressionInput.getExpressionBranchNode(expression);

                // Grouping both writes in recordChanges lets one undo revert the script code and
                // the display string together.
                undoRedoManager.recordChanges(() -> {
                    dataModel.set(expressionKey, expressionBranchNode.generateScriptCode());
                    final String expressionString = expressionBranchNode.toString();
                    // The display text is the branch node's toString with the "Exp: " prefix cut
                    // off, for example "Exp: x+1" stores "x+1". If the marker is absent, the
                    // string key is left unchanged while the script key is still updated.
                    if (expressionString.contains("Exp: ")) {
                        final String expressionValue = expressionString.substring("Exp: ".length());
                        dataModel.set(expressionStringValueKey, expressionValue);
                    }
                });
            }
        };
    }
}
