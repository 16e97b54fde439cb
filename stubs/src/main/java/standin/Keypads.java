// Stand-in for the host program's runtime, written for this project: the host's keypads and
// expression keyboard, as small dialogs that show the validator's message and call back only with
// a valid value.
package standin;

import com.ur.polyscope.urcaps.userinteraction.keyboard.ExpressionInput;
import com.ur.polyscope.urcaps.userinteraction.keyboard.KeyboardExpressionInput;
import com.ur.swing.expression.ExpressionBranchNode;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.value.expression.Expression;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Supplies keyboard input dialogs. ask shows a modal dialog with a text field, a message label and
 * an OK button, and passes the trimmed text to a submit function; the dialog closes only when that
 * function returns null, and otherwise shows the returned message. NumberKeypad and
 * ExpressionKeypad send OK through enter, which either returns an error text or calls the
 * callback's onOk. ExpressionParser wraps an expression in a node whose script code is the
 * expression's toString.
 */
public final class Keypads {

    private Keypads() {
    }

    /** A modal dialog for one value; submit answers null to close, or the message to show. */
    static void ask(JTextField anchor, String initial, Function<String, String> submit) {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(anchor), "Keypad", Dialog.ModalityType.APPLICATION_MODAL);
        JTextField input = new JTextField(initial, 20);
        JLabel message = new JLabel(" ");
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            String error = submit.apply(input.getText().trim());
            if (error == null) {
                dialog.dispose();
            } else {
                message.setText(error);
            }
        });
        dialog.add(input, BorderLayout.NORTH);
        dialog.add(message, BorderLayout.CENTER);
        dialog.add(ok, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(anchor);
        dialog.setVisible(true);
    }

    /** A keypad for positive numbers. */
    public static class NumberKeypad<T extends Number> implements KeyboardNumberInput<T> {
        private final Function<String, T> parse;
        private T initialValue;
        private InputValidator<T> validator;

        NumberKeypad(Function<String, T> parse) {
            this.parse = parse;
        }

        @Override
        public void setInitialValue(T value) {
            initialValue = value;
        }

        @Override
        public void setErrorValidator(InputValidator<T> validator) {
            this.validator = validator;
        }

        @Override
        public void show(JTextField textField, KeyboardInputCallback<T> callback) {
            ask(textField, initialValue == null ? "" : initialValue.toString(), text -> enter(text, callback));
        }

        /** What the OK key does with the typed text. */
        public String enter(String text, KeyboardInputCallback<T> callback) {
            T value;
            try {
                value = parse.apply(text);
            } catch (NumberFormatException e) {
                return "Not a number";
            }
            if (value.doubleValue() < 0) {
                return "The value must be positive";
            }
            if (validator != null && !validator.isValid(value)) {
                String message = validator.getMessage(value);
                return message == null ? "Invalid value" : message;
            }
            callback.onOk(value);
            return null;
        }
    }

    /** The expression keyboard: any text that is not blank is an expression, shown in its field once accepted. */
    public static class ExpressionKeypad implements KeyboardExpressionInput {
        private String initialValue = "";

        @Override
        public void setInitialValue(String expression) {
            initialValue = expression;
        }

        @Override
        public void show(JTextField textField, KeyboardInputCallback<Expression> callback) {
            ask(textField, initialValue, text -> {
                String error = enter(text, callback);
                if (error == null) {
                    textField.setText(text);
                }
                return error;
            });
        }

        public String enter(String text, KeyboardInputCallback<Expression> callback) {
            if (text.isBlank()) {
                return "Enter an expression";
            }
            callback.onOk(new Values.ExpressionValue(text));
            return null;
        }
    }

    /** Parses an expression into the editor's node, whose script code is the expression's text. */
    static class ExpressionParser implements ExpressionInput {
        @Override
        public ExpressionBranchNode getExpressionBranchNode(Expression expression) {
            return new ExpressionBranchNode() {
                @Override
                public String generateScriptCode() {
                    return expression.toString();
                }

                @Override
                public String toString() {
                    return "Exp: " + expression;
                }
            };
        }
    }
}
