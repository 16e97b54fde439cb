/*
 * Tests the rules that decide whether a Screwdriving node's handlers are defined, and how their
 * titles, keypads and script are produced. Each test calls start with launcher options, which
 * wires the screwdriver, adds a node plus one more handler and keeps the success handler at child
 * 0 and the added handler at child 1; the AfterEach method closes the user. Values are entered
 * through each handler's own keypad and callback, the keypad returning a rejection message or
 * null.
 */
package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.screwdriving.HostUser;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Keypads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScrewdrivingHandlersTest {
    private HostUser user;
    private ScrewdrivingHandlersNodeContribution success;
    private ScrewdrivingHandlersNodeContribution error;

    /** A wired screwdriver with a Screwdriving node, its success handler and one added handler. */
    private void start(String... options) throws Exception {
        user = new HostUser(options);
        user.wireScrewdriver();
        // addHandler appends the second handler after the success handler the node is inserted
        // with.
        user.addScrewdriving().addHandler();
        success = HostUser.contribution(user.node(0, 0), ScrewdrivingHandlersNodeContribution.class);
        error = HostUser.contribution(user.node(0, 1), ScrewdrivingHandlersNodeContribution.class);
    }

    @AfterEach
    void stop() throws Exception {
        user.close();
    }

    @SuppressWarnings("unchecked")
    private static String enter(ScrewdrivingHandlersNodeContribution handler, HandlerType type, String text) {
        // The cast relies on the double keyboard for that type being a Keypads.NumberKeypad; enter
        // passes the text to the handler's callback for the same type and returns the rejection
        // message, or null when the value is taken.
        return ((Keypads.NumberKeypad<Double>) handler.getDoubleKeyboard(type)).enter(text, handler.getHandlerDoubleCallback(type));
    }

    @Test
    void timeoutIsNotLegalBesideUntilTime() throws Exception {
        start("--no-driver");
        success.setHandlerType(HandlerType.HANDLER_UNTIL_TIME);
        enter(success, HandlerType.HANDLER_UNTIL_TIME, "2");
        // An Error timeout beside an Until time handler is undefined even with its value entered.
        error.setHandlerType(HandlerType.HANDLER_ERROR_TIMEOUT);
        enter(error, HandlerType.HANDLER_ERROR_TIMEOUT, "3");
        assertTrue(success.isDefined());
        assertFalse(error.isDefined());
        // Switching the success handler to Until OK makes the same error handler defined again
        // without re-entering its value.
        success.setHandlerType(HandlerType.HANDLER_UNTIL_OK);
        assertTrue(error.isDefined());
    }

    @Test
    void distanceNeedsFollowScrewAndNotBesideUntilDistance() throws Exception {
        start("--no-driver");
        success.setHandlerType(HandlerType.HANDLER_UNTIL_DISTANCE);
        enter(success, HandlerType.HANDLER_UNTIL_DISTANCE, "5");
        error.setHandlerType(HandlerType.HANDLER_ERROR_DISTANCE);
        enter(error, HandlerType.HANDLER_ERROR_DISTANCE, "8");
        // Until distance stays undefined until Follow screw is on, and the node must be selected
        // for the toggle to reach it.
        assertFalse(success.isDefined());
        user.launcher.window.select(user.node(0));
        user.programDriver.toggleFollowScrew();
        assertTrue(success.isDefined());
        // Error distance beside Until distance is undefined, as with time, until the success
        // handler changes type.
        assertFalse(error.isDefined());
        success.setHandlerType(HandlerType.HANDLER_UNTIL_OK);
        assertTrue(error.isDefined());
    }

    @Test
    void okAndNotOkNeedTheirCapability() throws Exception {
        start("--no-driver");
        success.setHandlerType(HandlerType.HANDLER_UNTIL_OK);
        error.setHandlerType(HandlerType.HANDLER_ERROR_NOT_OK);
        assertTrue(success.isDefined() && error.isDefined());
        user.installationDriver.selectScrewdrivingNode();
        ((javax.swing.JComboBox<?>) user.launcher.window.find("ScrewdrivingInstallationNodeView.selectOK")).setSelectedIndex(0);
        assertFalse(success.isDefined());
        assertTrue(error.isDefined());
        ((javax.swing.JComboBox<?>) user.launcher.window.find("ScrewdrivingInstallationNodeView.selectNOK")).setSelectedIndex(0);
        assertFalse(error.isDefined());
    }

    @Test
    void titleShowsTheTypeAndItsValueAndAChangedTypeClearsTheValue() throws Exception {
        start("--no-driver", "--imperial");
        // Without a type the title is the padded "Until" text; with --imperial the distance unit
        // is inches.
        assertEquals("Until        ", success.getTitle());
        success.setHandlerType(HandlerType.HANDLER_UNTIL_TIME);
        enter(success, HandlerType.HANDLER_UNTIL_TIME, "2.5");
        // A time of 2.5 is shown with two decimals, as "Time 2.50 s".
        assertEquals("Time 2.50 s", success.getTitle());
        error.setHandlerType(HandlerType.HANDLER_ERROR_DISTANCE);
        enter(error, HandlerType.HANDLER_ERROR_DISTANCE, "0.5");
        assertEquals("Error: Distance 0.50 in", error.getTitle());

        // Setting the same type again clears its value, so the title falls back to "Time " and the
        // handler is undefined.
        success.setHandlerType(HandlerType.HANDLER_UNTIL_TIME);
        assertEquals("Time ", success.getTitle());
        assertFalse(success.isDefined());
    }

    @Test
    void keypadsTakePositiveValuesUpToTheirLimitWithTwoDecimals() throws Exception {
        start("--no-driver", "--imperial");
        success.setHandlerType(HandlerType.HANDLER_UNTIL_TIME);
        // The time limit is inclusive: 300 is accepted while 300.01 is rejected, and zero or a
        // third decimal is rejected too.
        assertEquals("Value must be less than 300.0 seconds", enter(success, HandlerType.HANDLER_UNTIL_TIME, "300.01"));
        assertEquals("At most two decimals", enter(success, HandlerType.HANDLER_UNTIL_TIME, "1.005"));
        assertEquals("Value must be larger than zero", enter(success, HandlerType.HANDLER_UNTIL_TIME, "0"));
        assertNull(enter(success, HandlerType.HANDLER_UNTIL_TIME, "300"));
        // With --imperial the distance limit is 2.00 in, and 0.01 in is accepted.
        assertEquals("Value must be less than 2.00 in", enter(error, HandlerType.HANDLER_ERROR_DISTANCE, "2.01"));
        assertNull(enter(error, HandlerType.HANDLER_ERROR_DISTANCE, "0.01"));
    }

    @Test
    void untilExpressionIsKeptAsScriptAndAsText() throws Exception {
        start("--no-driver");
        success.setHandlerType(HandlerType.HANDLER_UNTIL_EXPRESSION);
        assertFalse(success.isDefined());
        KeyboardInputCallback<com.ur.urcap.api.domain.value.expression.Expression> callback = success.getExpressionCallback();
        ((Keypads.ExpressionKeypad) success.getUntilExpressionKeyboard()).enter("digital_in[3] == True", callback);
        // Entering the expression defines the handler, while the title shows only the type.
        assertTrue(success.isDefined());
        assertEquals("Expression ", success.getTitle());
        error.setHandlerType(HandlerType.HANDLER_ERROR_NOT_OK);
        // The expression text appears unchanged as the if condition in the played script.
        assertTrue(user.launcher.host.play().contains("    if (digital_in[3] == True):\n"));
    }
}
