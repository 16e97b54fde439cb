/*
 * Drives a screwdriving program node end to end through a HostUser session. It checks the node's
 * move child and resolved position, which installation choices and entered values make the node
 * defined, the handler limit, keypad validation in metric and imperial units, and the script
 * returned by play(). Each test calls start with launcher options and then works on the returned
 * node. After each test, stop closes the session. Keypads and their callbacks come from the node
 * and are driven through enter, so a validation message comes back as a string and null means the
 * value was accepted.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.program.nodes.move.PositionNodeType;
import com.ur.polyscope.program.nodes.move.Positional;
import com.ur.polyscope.screwdriving.HostUser;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingHandlerDriver.HandlerType;
import com.ur.urcap.api.domain.io.IO;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.value.simple.Force;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Keypads;

import java.util.Arrays;

import javax.swing.JComboBox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScrewdrivingProgramNodeTest {
    private HostUser user;
    private ScrewdrivingProgramNodeContribution node;

    /**
     * The screwdriver is wired before the node is added, so the node starts out defined, as
     * tcpAndStartOutputAreRequired asserts. The options are passed to HostUser unchanged, for
     * example "--no-driver" or "--imperial".
     */
    private void start(String... options) throws Exception {
        user = new HostUser(options);
        user.wireScrewdriver();
        node = user.addScrewdriving();
        user.launcher.window.select(user.node(0));
    }

    @AfterEach
    void stop() throws Exception {
        user.close();
    }

    private IO io(String defaultName) {
        return user.launcher.host.getIOs(io -> io.getDefaultName().equals(defaultName)).iterator().next();
    }

    /**
     * The casts are unchecked. The keypad and callback must belong together, because T is only
     * inferred from the call site. The returned string is the keypad's verdict: null when the
     * value is accepted, otherwise the message the tests compare against.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Number> String enter(Object keypad, String text, Object callback) {
        return ((Keypads.NumberKeypad<T>) keypad).enter(text, (com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback<T>) callback);
    }

    /**
     * Strips square brackets and splits on commas, so "[0.1,0.2,0.3]" becomes {0.1, 0.2, 0.3}. The
     * text "NaN" also parses, as Double.NaN.
     */
    private static double[] values(Object joints) {
        return Arrays.stream(joints.toString().replaceAll("[\\[\\]]", "").split(",")).mapToDouble(Double::parseDouble).toArray();
    }

    @Test
    void positionIsTheTaughtWaypointResolvedForTheScrewdriverTcp() throws Exception {
        start("--no-driver");
        // There is no move child yet, so the node has no position to report.
        assertNull(node.getActualJointPositionVector());
        node.toggleMoveNode(true);
        TreeNode move = user.node(0, 0);
        assertInstanceOf(MoveNode.class, move.getProgramNode());
        TreeNode waypoint = move.getChildren().get(0);
        // The waypoint exists but has not been taught, so the node still reports no position.
        assertNull(node.getActualJointPositionVector());
        user.launcher.window.select(waypoint);
        user.click("Window.teach");

        double[] taught = values(((Positional) waypoint.getProgramNode()).getActualJointPositionVector());
        double[] resolved = values(node.getActualJointPositionVector());
        assertEquals(PositionNodeType.FIXED, node.getPositionNodeType());
        assertNotEquals(Arrays.toString(taught), Arrays.toString(resolved));
        // Only the third joint is pinned: the resolved vector must exceed the taught one there by
        // exactly 0.15. For example, a taught value of 1.0 must resolve to 1.15, within 1e-9.
        assertEquals(taught[2] + 0.15, resolved[2], 1e-9);
        node.toggleMoveNode(false);
        // Switching the move node off removes the position again. The node is left with only the
        // child it had after start.
        assertNull(node.getActualJointPositionVector());
        assertEquals(1, user.node(0).getChildren().size());
    }

    @Test
    void tcpAndStartOutputAreRequired() throws Exception {
        start("--no-driver");
        assertTrue(node.isDefined());
        user.installationDriver.selectScrewdrivingNode();
        ((JComboBox<?>) user.launcher.window.find("ScrewdrivingInstallationNodeView.selectTCP")).setSelectedIndex(0);
        assertFalse(node.isDefined());
        user.launcher.window.select(user.node(0));
        assertTrue(user.shows("Select a start output and a TCP in the Screwdriving installation"));
        // Wiring the screwdriver again restores the TCP, and the node becomes defined again.
        user.wireScrewdriver();
        assertTrue(node.isDefined());
        ((JComboBox<?>) user.launcher.window.find("ScrewdrivingInstallationNodeView.selectStart")).setSelectedIndex(0);
        assertFalse(node.isDefined());
    }

    @Test
    void followScrewNeedsTheValuesOfItsMode() throws Exception {
        start("--no-driver");
        node.toggleFollowScrew(true);
        // With follow screw switched on, the node stays undefined until both force and speed have
        // been entered.
        assertFalse(node.isDefined());
        assertNull(enter(node.getForceSelectionKeyboard(), "10", node.getForceEnteredCallback()));
        assertFalse(node.isDefined());
        assertNull(enter(node.getSpeedSelectionKeyboard(), "20", node.getSpeedEnteredCallback()));
        assertTrue(node.isDefined());

        node.setFollowScrewMode(ScrewdrivingProgramNodeContribution.FollowScrewMode.SPEED);
        // Right after switching to SPEED, the node is undefined. It becomes defined only once
        // acceleration has been entered as well as speed.
        assertFalse(node.isDefined());
        assertNull(enter(node.getSpeedSelectionKeyboard(), "20", node.getSpeedEnteredCallback()));
        assertFalse(node.isDefined());
        assertNull(enter(node.getAccelerationSelectionKeyboard(), "500", node.getAccelerationEnteredCallback()));
        assertTrue(node.isDefined());

        node.setFollowScrewMode(ScrewdrivingProgramNodeContribution.FollowScrewMode.EXPRESSION);
        assertNull(enter(node.getSpeedSelectionKeyboard(), "20", node.getSpeedEnteredCallback()));
        assertFalse(node.isDefined());
        ((Keypads.ExpressionKeypad) node.getUntilExpressionKeyboard()).enter("force() > 5", node.getExpressionCallback());
        assertTrue(node.isDefined());
        assertEquals("force() > 5", node.getUntilExpression());
    }

    @Test
    void atMostFourHandlersBesideTheMachineErrorHandler() throws Exception {
        start("--no-driver");
        node.addHandler();
        node.addHandler();
        node.toggleMachineErrorNode(true);
        assertTrue(node.allowMoreHandlers());
        node.addHandler();
        assertFalse(node.allowMoreHandlers());
        assertFalse(user.launcher.window.find("ScrewdrivingProgramNodeView.addHandler").isEnabled());
        // The child present after start counts as a handler. Three added handlers therefore make
        // four, which is the limit. With the machine-error child that gives five children, and the
        // add button is disabled.
        assertEquals(5, user.node(0).getChildren().size());
    }

    @Test
    void driverProgramMustBeChosenAndAnIntegerRegisterTakesATypedOne() throws Exception {
        // No "--no-driver" option here, so a driver can be chosen from the installation.
        start();
        user.installationDriver.selectScrewdrivingNode();
        user.choose("ScrewdrivingInstallationNodeView.selectDriver", sd -> sd.toString().startsWith("standin.StandinScrewdriver"));
        assertFalse(node.isDefined());
        // The chosen driver leaves the node undefined until a program selection is set on the
        // node.
        node.setBitWiseProgramSelection(new ScrewdriverProgramImpl("2", "Metal screw M5"));
        assertTrue(node.isDefined());

        ((JComboBox<?>) user.launcher.window.find("ScrewdrivingInstallationNodeView.selectDriver")).setSelectedIndex(0);
        // Program selection now goes through integer register GP_int_out[1]. The combo is hidden,
        // and the number is typed on a keypad instead.
        user.choose("ScrewdrivingInstallationNodeView.selectProgram1", io -> ((IO) io).getDefaultName().equals("GP_int_out[1]"));
        user.launcher.window.select(user.node(0));
        assertFalse(user.launcher.window.find("ScrewdrivingProgramNodeView.programSelect").isVisible());
        // 2147483647 is Integer.MAX_VALUE, and the keypad rejects it. The value 7 is accepted.
        assertEquals("Invalid value", enter(node.getProgramSelectionKeyboard(), "2147483647", node.getProgramEnteredCallback()));
        assertNull(enter(node.getProgramSelectionKeyboard(), "7", node.getProgramEnteredCallback()));
        user.handlerDriver.navigateToFirstUndefinedHandler();
        user.handlerDriver.selectHandlerFromUndefined(HandlerType.UNTIL_OK);
        // The entered 7 appears in the generated script, written to integer register 1 and
        // followed by a one-second sleep.
        assertTrue(user.launcher.host.play().contains("  def screwdriver_perform_program_selection_0():\n    write_output_integer_register(1,7)\n    sleep(1.0)\n"));
    }

    @Test
    void keypadLimitsFollowTheUnitSystem() throws Exception {
        start("--no-driver");
        // Metric limits: force up to 125.0 N with at most two decimals and above zero, and speed
        // up to 1500.0 mm/s.
        assertEquals("Value must be less than 125.0 N", enter(node.getForceSelectionKeyboard(), "125.01", node.getForceEnteredCallback()));
        assertEquals("At most two decimals", enter(node.getForceSelectionKeyboard(), "12.345", node.getForceEnteredCallback()));
        assertEquals("Value must be larger than zero", enter(node.getForceSelectionKeyboard(), "0", node.getForceEnteredCallback()));
        assertEquals("Value must be less than 1500.0 mm/s", enter(node.getSpeedSelectionKeyboard(), "1500.5", node.getSpeedEnteredCallback()));
        // start replaces the session, so the first one must be closed here. The AfterEach method
        // then closes the second.
        user.close();

        start("--no-driver", "--imperial");
        // The imperial limits are the same physical limits converted. 28.1 lbf × 4.448 N/lbf ≈
        // 124.995 N, which matches the 0.01 tolerance below. 47.24 in/s² × 0.0254 ≈ 1.2 m/s².
        assertEquals("Value must be less than 28.1 lbf", enter(node.getForceSelectionKeyboard(), "28.2", node.getForceEnteredCallback()));
        assertNull(enter(node.getForceSelectionKeyboard(), "28.1", node.getForceEnteredCallback()));
        assertEquals(28.1, node.getForceValue().getAs(Force.Unit.LBF), 1e-9);
        assertEquals(125.0, node.getForceValue().getAs(Force.Unit.N), 0.01);
        assertEquals("Value must be less than 47.24 in/s\u00b2", enter(node.getAccelerationSelectionKeyboard(), "47.25", node.getAccelerationEnteredCallback()));
    }

    @Test
    void followScrewIsScriptedPerMode() throws Exception {
        start("--no-driver");
        user.handlerDriver.navigateToFirstUndefinedHandler();
        user.handlerDriver.selectHandlerFromUndefined(HandlerType.UNTIL_OK);
        node.toggleFollowScrew(true);
        enter(node.getForceSelectionKeyboard(), "10", node.getForceEnteredCallback());
        enter(node.getSpeedSelectionKeyboard(), "20", node.getSpeedEnteredCallback());
        String force = user.launcher.host.play();
        // In force mode, 10 N is passed as it is, while 20 mm/s appears as 0.02, that is, metres
        // per second. The force sensor is zeroed before screw_driving starts.
        assertTrue(force.contains("  sleep(0.02)\n  zero_ftsensor()\n  screw_driving(10.0,0.02)\n  while (SD_1_run>0):\n"));
        assertTrue(force.contains("      set_standard_digital_out(1,False)\n      end_screw_driving()\n      SD_1_run = 0\n"));

        node.setFollowScrewMode(ScrewdrivingProgramNodeContribution.FollowScrewMode.SPEED);
        enter(node.getSpeedSelectionKeyboard(), "20", node.getSpeedEnteredCallback());
        enter(node.getAccelerationSelectionKeyboard(), "500", node.getAccelerationEnteredCallback());
        // Speed mode with tightening off. The script runs a thread that calls speedl with a factor
        // of -0.02 along the normal and acceleration 0.5 (500 mm/s² in metres per second squared).
        // When the loop ends, the thread is killed and the robot stops with stopl(0.5).
        node.setIsTightening(false);
        String speed = user.launcher.host.play();
        assertTrue(speed.contains("  thread SD_1_td():\n    local actualTCPPose = get_actual_tcp_pose()\n"));
        assertTrue(speed.contains("    speedl([normal[0]*-0.02,normal[1]*-0.02,normal[2]*-0.02,0,0,0],0.5,2147483647)\n  end\n"));
        assertTrue(speed.contains("  SD_1_tID = run SD_1_td()\n  while (SD_1_run>0):\n"));
        assertTrue(speed.contains("      kill SD_1_tID\n      stopl(0.5)\n      SD_1_run = 0\n"));

        node.setFollowScrewMode(ScrewdrivingProgramNodeContribution.FollowScrewMode.EXPRESSION);
        node.setIsTightening(true);
        enter(node.getSpeedSelectionKeyboard(), "20", node.getSpeedEnteredCallback());
        ((Keypads.ExpressionKeypad) node.getUntilExpressionKeyboard()).enter("force() > 5", node.getExpressionCallback());
        String expression = user.launcher.host.play();
        // In expression mode, the motion thread is started only while the expression holds.
        // Otherwise it is killed, SD_1_tID is reset to -1 and the robot stops, so the next time
        // the expression holds a new thread is started. The script is passed as the failure
        // message.
        assertTrue(expression.contains("      kill SD_1_tID\n      stopl(1.2)\n      SD_1_run = 0\n      # Add the actions to run when this handler is reached\n"
                + "    elif (SD_1_run > 0):\n      if (force() > 5):\n        if (SD_1_tID < 0):\n          SD_1_tID = run SD_1_td()\n        end\n"
                + "      else:\n        kill SD_1_tID\n        SD_1_tID = -1\n        stopl(1.2)\n      end\n    end\n"), expression);
    }
}
