/*
 * Tests the screwdriving installation node: what it saves, which signals each combo box offers,
 * how program outputs and integer registers share the selection slots, the start output's action,
 * the delay keypad, the native capabilities and the script written for signals of each interface.
 * start opens a HostUser with the given options, keeps its installation contribution and selects
 * the installation node, so the view's combo boxes, named VIEW plus a suffix, can be found. script
 * adds a node with an Until time handler and returns the resulting script.
 */
package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.screwdriving.HostUser;
import com.ur.polyscope.screwdriving.model.IOFilter;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingHandlerDriver.HandlerType;
import com.ur.polyscope.urcaps.extensions.io.IOextension;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;
import com.ur.urcap.api.domain.io.IO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Keypads;

import java.util.stream.Collectors;

import javax.swing.JComboBox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScrewdrivingInstallationTest {
    private static final String VIEW = "ScrewdrivingInstallationNodeView";
    private HostUser user;
    private ScrewdrivingInstallationNodeContribution installation;

    private void start(String... options) throws Exception {
        user = new HostUser(options);
        installation = user.installation();
        user.installationDriver.selectScrewdrivingNode();
    }

    @AfterEach
    void stop() throws Exception {
        user.close();
    }

    private IO io(String defaultName) {
        return user.launcher.host.getIOs(io -> io.getDefaultName().equals(defaultName)).iterator().next();
    }

    private JComboBox<?> comboBox(String name) {
        return (JComboBox<?>) user.launcher.window.find(VIEW + name);
    }

    private int offered(String name) {
        // One item is left out of the count, so a combo box of 24 items offers 23.
        return comboBox(name).getItemCount() - 1;
    }

    /** The script with one Screwdriving node whose success handler waits for a time. */
    private String script() {
        // Every call inserts one more node, so calling it twice in a test gives two Screwdriving
        // nodes.
        user.addScrewdriving();
        user.handlerDriver.navigateToFirstUndefinedHandler();
        user.handlerDriver.selectHandlerFromUndefined(HandlerType.UNTIL_TIME);
        return user.launcher.host.script();
    }

    @Test
    void userDefinedScrewdriverIsKeptInTheDataModel() throws Exception {
        start("--no-driver");
        user.wireScrewdriver();
        Keypads.NumberKeypad<Double> keypad = (Keypads.NumberKeypad<Double>) installation.getDelayKeyboard();
        assertNull(keypad.enter("2.5", installation.getDelayCallback()));
        // The save starts with the service class name, then one value line per key with a type
        // prefix and percent-encoded brackets (%5B, %5D), then the start output's action line.
        assertTrue(user.launcher.host.save().startsWith("installation " + ScrewdrivingInstallationNodeService.class.getName() + "\n"
                + "value tcp tcp:Screwdriver\nvalue okInput s:digital_in%5B0%5D\nvalue nokInput s:digital_in%5B1%5D\n"
                + "value startOutput s:digital_out%5B1%5D\nvalue programSelectionDelay d:2.5\n"
                + "output digital_out[1] LOW_WHEN_PROGRAM_STOPPED\n"));
        assertTrue(user.shows("150.00"));
    }

    @Test
    void ioFilterOffersTheSignalsOfOneInterface() throws Exception {
        start("--no-driver");
        // With no filter the OK and start boxes offer 23 signals and the program box 28.
        assertEquals(23, offered(".selectOK"));
        assertEquals(28, offered(".selectProgram1"));
        assertEquals(23, offered(".selectStart"));
        // Rows are indexed by IOFilter ordinal and hold {OK, program, start}, so their order must
        // match the enum's.
        int[][] expected = {{18, 18, 18}, {4, 8, 4}, {1, 2, 1}};
        for (IOFilter filter : IOFilter.values()) {
            comboBox(".selectIOFilter").setSelectedItem(filter);
            int[] counts = {offered(".selectOK"), offered(".selectProgram1"), offered(".selectStart")};
            assertEquals(java.util.Arrays.toString(expected[filter.ordinal()]), java.util.Arrays.toString(counts), filter.name());
        }
        installation.setOKInput(io("modbus_in[0]"));
        // After the OK input is set to modbus_in[0], the NOK box offers no signal.
        assertEquals(0, offered(".selectNOK"));
    }

    @Test
    void integerRegisterTakesTheOtherProgramOutputs() throws Exception {
        start("--no-driver");
        // Two digital outputs on slots 1 and 2 give the four programs 0 to 3 plus the -1
        // placeholder.
        installation.setProgramOutput(io("digital_out[2]"), 1);
        installation.setProgramOutput(io("digital_out[3]"), 2);
        assertEquals("[-1:Select program, 0:Program-0, 1:Program-1, 2:Program-2, 3:Program-3]", programs(installation.getCapabilitiesDefinition().get()));
        // An integer register on slot 3 clears slots 1 and 2, leaves only slot 3 enabled, disables
        // slot 4, turns off bitwise selection and empties the program list.
        installation.setProgramOutput(io("GP_int_out[1]"), 3);
        assertNull(comboBox(".selectProgram1").getSelectedItem());
        assertNull(comboBox(".selectProgram2").getSelectedItem());
        assertEquals(io("GP_int_out[1]"), comboBox(".selectProgram3").getSelectedItem());
        assertFalse(comboBox(".selectProgram1").isEnabled());
        assertTrue(comboBox(".selectProgram3").isEnabled());
        assertFalse(comboBox(".selectProgram4").isEnabled());
        CapabilitiesDefinition definition = installation.getCapabilitiesDefinition().get();
        assertFalse(definition.isBitwiseProgramSelection());
        assertEquals("[]", programs(definition));
        // Moving the register to slot 1 makes slot 1 the enabled one; clearing slot 1 enables slot
        // 4 again.
        installation.setProgramOutput(io("GP_int_out[1]"), 1);
        assertTrue(comboBox(".selectProgram1").isEnabled());
        assertFalse(comboBox(".selectProgram3").isEnabled());
        installation.setProgramOutput(null, 1);
        assertTrue(comboBox(".selectProgram4").isEnabled());
    }

    private static String programs(CapabilitiesDefinition definition) {
        // Each program is shown as id:displayName, e.g. "0:Program-0".
        return definition.getProgramList().getPrograms().stream().map(p -> p.getId() + ":" + p.getDisplayName())
                .collect(Collectors.toList()).toString();
    }

    @Test
    void startOutputActionIsForcedAndGivenBack() throws Exception {
        // No options are given, so a driver can be picked in the combo box.
        start();
        IOextension first = (IOextension) io("digital_out[1]");
        IOextension second = (IOextension) io("tool_out[0]");
        installation.setStartOutput((IO) first);
        assertEquals(IOextension.OutputAction.LOW_WHEN_PROGRAM_STOPPED, first.getOutputIOAction());
        // Moving the start output gives the old output back as NONE and forces the new one low
        // when the program stops.
        installation.setStartOutput((IO) second);
        assertEquals(IOextension.OutputAction.NONE, first.getOutputIOAction());
        assertEquals(IOextension.OutputAction.LOW_WHEN_PROGRAM_STOPPED, second.getOutputIOAction());
        // Item 1 of the driver box is taken only when a capabilities definition is present;
        // choosing a driver releases the start output, and setSD(null) forces it low again.
        installation.setSD(installation.getCapabilitiesDefinition().isPresent() ? (com.ur.polyscope.screwdriving.simpsons.installation.SelectableScrewdriver)
                comboBox(".selectDriver").getItemAt(1) : null);
        assertEquals(IOextension.OutputAction.NONE, second.getOutputIOAction());
        installation.setSD(null);
        assertEquals(IOextension.OutputAction.LOW_WHEN_PROGRAM_STOPPED, second.getOutputIOAction());
    }

    @Test
    void delayKeypadAcceptsMoreThanZeroUpTo300Seconds() throws Exception {
        start("--no-driver");
        Keypads.NumberKeypad<Double> keypad = (Keypads.NumberKeypad<Double>) installation.getDelayKeyboard();
        // Zero and 300.5 are rejected; 300 is accepted and saved as d:300.0.
        assertEquals("Value must be larger than zero", keypad.enter("0", installation.getDelayCallback()));
        assertEquals("Value must be less than 300 seconds", keypad.enter("300.5", installation.getDelayCallback()));
        assertNull(keypad.enter("300", installation.getDelayCallback()));
        assertTrue(user.launcher.host.save().contains("value programSelectionDelay d:300.0\n"));
    }

    @Test
    void nativeCapabilitiesFollowTheConfiguredSignals() throws Exception {
        start("--no-driver");
        CapabilitiesDefinition none = installation.getCapabilitiesDefinition().get();
        // With nothing wired the native definition needs a TCP and supports the operation type,
        // but offers no capability and no machine error handler.
        assertTrue(none.isNative() && none.requireTCP() && none.isSupportOperationType());
        for (Capability.CapabilityType type : Capability.CapabilityType.values()) {
            assertFalse(none.getCapability(type).isPresent(), type.name());
        }
        assertFalse(none.hasMachineErrorHandlerCapability());

        installation.setReadyInput(io("digital_in[2]"));
        installation.setStartOutput(io("config_out[3]"));
        CapabilitiesDefinition wired = installation.getCapabilitiesDefinition().get();
        // A ready input enables the machine error handler, and the config output start gives a
        // start-active condition testing that output for False plus the STOP_DRIVE_SCREW
        // capability; OK stays absent without an OK input.
        assertTrue(wired.hasMachineErrorHandlerCapability());
        assertEquals("get_configurable_digital_out(3) == False", wired.getStartActiveCondition().get());
        assertTrue(wired.getCapability(Capability.CapabilityType.STOP_DRIVE_SCREW).isPresent());
        assertFalse(wired.getCapability(Capability.CapabilityType.OK).isPresent());
        // The prepare function then waits for the ready input before returning True.
        assertTrue(script().contains("  def screwdriver_prepare_to_drive_0():\n    while (not get_standard_digital_in(2) == True):\n"
                + "      sleep(0.01)\n    end\n    return True\n  end\n"));
    }

    @Test
    void signalsOfEachInterfaceAreScripted() throws Exception {
        start("--no-driver");
        installation.setOKInput(io("config_in[4]"));
        installation.setNOKInput(io("GP_bool_in[2]"));
        installation.setReadyInput(io("modbus_in[0]"));
        installation.setStartOutput(io("GP_bool_out[1]"));
        installation.setProgramOutput(io("digital_out[2]"), 1);
        installation.setProgramOutput(io("tool_out[1]"), 2);
        installation.setProgramOutput(io("modbus_out[0]"), 3);
        String script = script();
        // Each interface maps to its own script call: configurable inputs, boolean input
        // registers, Modbus signal status and boolean output registers.
        assertTrue(script.contains("    return get_configurable_digital_in(4) == True\n"));
        assertTrue(script.contains("    return read_input_boolean_register(2) == True\n"));
        assertTrue(script.contains("    while (not modbus_get_signal_status(\"MODBUS_1\") == True):\n"));
        assertTrue(script.contains("  write_output_boolean_register(1,True)\n"));
        // The running loop tests the start output through read_output_boolean_register.
        assertTrue(script.contains("if (SD_1_run> 0 and read_output_boolean_register(1) == False):\n"));
    }

    @Test
    void programSelectionWritesTheProgramBitByBit() throws Exception {
        start("--no-driver");
        installation.setProgramOutput(io("digital_out[2]"), 1);
        installation.setProgramOutput(io("tool_out[1]"), 2);
        installation.setProgramOutput(io("modbus_out[0]"), 4);
        installation.setStartOutput(io("digital_out[0]"));
        // Slots 1, 2 and 4 get outputs, and with no program chosen the selection function only
        // returns True.
        assertTrue(script().contains("  def screwdriver_perform_program_selection_0():\n    return True\n"));
        user.launcher.window.select(user.node(0));
        user.choose("ScrewdrivingProgramNodeView.programSelect", p -> ((ScrewdriverProgram) p).getId().equals("5"));
        // Program 5 is 1 + 4, so slots 1 and 4 (digital_out[2] and the Modbus output) are set True
        // and slot 2 (tool_out[1]) False, followed by sleep(1.0).
        assertTrue(user.launcher.host.script().contains("  def screwdriver_perform_program_selection_0():\n    set_standard_digital_out(2,True)\n"
                + "    set_tool_digital_out(1,False)\n    modbus_set_output_signal(\"MODBUS_2\",True)\n    sleep(1.0)\n    return True\n"));
        user.choose("ScrewdrivingProgramNodeView.programSelect", p -> ((ScrewdriverProgram) p).getId().equals("2"));
        // Program 2 sets only slot 2, so each output flips from the previous selection.
        assertTrue(user.launcher.host.script().contains("    set_standard_digital_out(2,False)\n"
                + "    set_tool_digital_out(1,True)\n    modbus_set_output_signal(\"MODBUS_2\",False)\n    sleep(1.0)\n"));
    }
}
