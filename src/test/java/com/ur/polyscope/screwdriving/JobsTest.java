/*
 * End-to-end tests that start the launcher through HostUser, with options such as --no-driver or
 * --failing-driver, and then work the installation and program screens through the drivers and
 * named components. They check the services registered in the OSGi framework, the contributions'
 * defined state and titles, the generated script, saved and reopened programs, and the written
 * screenshots. Each test owns its HostUser and closes it, mostly through try-with-resources. Two
 * private helpers look up an output by its default name and search the visible component tree.
 */
package com.ur.polyscope.screwdriving;

import com.ur.injection.ServicesBinder;
import com.ur.polyscope.screwdriving.handlers.MachineErrorProgramNodeContribution;
import com.ur.polyscope.screwdriving.internal.ImageResource;
import com.ur.polyscope.screwdriving.handlers.ScrewdrivingHandlersNodeContribution;
import com.ur.polyscope.screwdriving.program.ScrewdrivingProgramNodeContribution;
import com.ur.polyscope.screwdriving.simpsons.installation.SelectableScrewdriver;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingHandlerDriver.HandlerType;
import com.ur.polyscope.urcaps.extensions.io.IOextension;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.program.nodes.builtin.CommentNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.function.Predicate;

import javax.swing.AbstractButton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One test a job, each through the launcher as a user starts it.
 */
class JobsTest {

    private static IOextension output(HostUser user, String defaultName) {
        // The first I/O with that default name is taken, and NoSuchElementException follows if
        // none has it; the cast to IOextension gives access to the output action.
        return (IOextension) user.launcher.host.getIOs(io -> io.getDefaultName().equals(defaultName)).iterator().next();
    }

    /** The first shown component that matches, searched under the given one. */
    private static Component find(Component component, Predicate<Component> match) {
        // Pre-order depth-first search: the component passed in is tested even if hidden, but
        // invisible children are skipped with their subtrees, and null is returned when nothing
        // matches.
        if (match.test(component)) {
            return component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                Component found = child.isVisible() ? find(child, match) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    @Test
    void startRegistersTheServicesAndStopWithdrawsTheBinder() throws Exception {
        HostUser user = new HostUser("--no-driver");
        BundleContext context = user.launcher.framework.getBundleContext();
        // Expected: one ServicesBinder, three Swing program node services and one installation
        // node service whose COMPOSITE property is SCREWDRIVER.
        assertEquals(1, context.getServiceReferences(ServicesBinder.class, null).size());
        assertEquals(3, context.getServiceReferences(SwingProgramNodeService.class, null).size());
        assertEquals(1, context.getServiceReferences(SwingInstallationNodeService.class, "(COMPOSITE=SCREWDRIVER)").size());
        user.close();
        // After close the framework bundle is back in RESOLVED, the state a stopped but still
        // installed bundle has.
        assertEquals(Bundle.RESOLVED, user.launcher.framework.getState());
    }

    @Test
    void installationScriptDefinesTheCapabilityFunctionsOfEachNode() throws Exception {
        try (HostUser user = new HostUser("--no-driver")) {
            user.wireScrewdriver();
            // Two Screwdriving nodes, each given an Until time handler so its script is written,
            // make the capability functions carry the suffixes 0 and 1.
            for (int node = 0; node < 2; node++) {
                user.addScrewdriving();
                user.handlerDriver.navigateToFirstUndefinedHandler();
                user.handlerDriver.selectHandlerFromUndefined(HandlerType.UNTIL_TIME);
            }
            String script = user.launcher.host.script();
            for (int index = 0; index < 2; index++) {
                // Both nodes read the same wired inputs, digital_in[0] for OK and digital_in[1]
                // for NOK, and the prepare function sets the TCP pose before returning True.
                assertTrue(script.contains("  def screwdriver_is_ok_set_" + index + "():\n    return get_standard_digital_in(0) == True\n  end\n"));
                assertTrue(script.contains("  def screwdriver_is_nok_set_" + index + "():\n    return get_standard_digital_in(1) == True\n"));
                assertTrue(script.contains("  def screwdriver_prepare_to_drive_" + index + "():\n    set_tcp(p[0.0,0.0,0.15,0.0,0.0,0.0])\n    return True\n"));
            }
            // Without a third-party driver no program selection function appears at all.
            assertFalse(script.contains("screwdriver_perform_program_selection"));
        }
    }

    @Test
    void thirdPartyDriverIsChosenAndScripted() throws Exception {
        try (HostUser user = new HostUser()) {
            user.wireScrewdriver();
            // Wiring the start output forces it low when the program stops; choosing the
            // third-party driver gives the action back as NONE and makes the driver's title the
            // installation title.
            assertEquals(IOextension.OutputAction.LOW_WHEN_PROGRAM_STOPPED, output(user, "digital_out[1]").getOutputIOAction());
            user.choose("ScrewdrivingInstallationNodeView.selectDriver", sd -> ((SelectableScrewdriver) sd).getTitle(Locale.ENGLISH).equals("Stand-in Screwdriver"));
            assertEquals(IOextension.OutputAction.NONE, output(user, "digital_out[1]").getOutputIOAction());
            assertEquals("Stand-in Screwdriver", user.installation().getTitle());

            user.addScrewdriving();
            user.choose("ScrewdrivingProgramNodeView.programSelect", p -> ((ScrewdriverProgram) p).getDisplayName().equals("Metal screw M5"));
            user.handlerDriver.navigateToFirstUndefinedHandler();
            user.handlerDriver.selectHandlerFromUndefined(HandlerType.UNTIL_OK);
            // play returns the script of the whole program, so both the installation part and the
            // drive sequence can be checked.
            String script = user.launcher.host.play();
            assertTrue(script.contains("  # begin: URCap Installation Node\n  #  Source: \n  #  Type: Stand-in Screwdriver\n"
                    + "  def standin_screwdriver_result():\n    return read_input_integer_register(0)\n  end\n  # end: URCap Installation Node\n"));
            // The selection function wraps the driver's PROGRAM_SELECTION code, written for the
            // chosen program, between begin and end capability comments and then returns True.
            assertTrue(script.contains("  def screwdriver_perform_program_selection_0():\n    # begin: Capability PROGRAM_SELECTION\n"
                    + "    #  Source: \n    #  Type: Stand-in Screwdriver\n    write_output_integer_register(1, 2)\n    return True\n"
                    + "    # end: Capability PROGRAM_SELECTION\n  end\n"));
            // The drive sequence calls ready, program selection, feed and prepare in that order
            // before the START_DRIVE_SCREW capability.
            assertTrue(script.contains("  screwdriver_is_ready_set_0()\n  screwdriver_perform_program_selection_0()\n"
                    + "  screwdriver_perform_feed_screw_0()\n  screwdriver_prepare_to_drive_0()\n  # begin: Capability START_DRIVE_SCREW\n"));
            assertTrue(script.contains("write_output_integer_register(1, 2)\n  write_output_integer_register(2, 1)\n  set_standard_digital_out(7, True)\n"));
            String saved = user.launcher.host.save();

            // The saved program is opened by a second launcher without the driver, running while
            // the first one is still open.
            try (HostUser without = new HostUser("--no-driver")) {
                without.launcher.window.open(saved);
                without.installationDriver.selectScrewdrivingNode();
                // The installation keeps the missing driver's title but is undefined, the
                // Screwdriving node is listed as undefined and the screen shows the not-installed
                // message.
                assertFalse(without.installation().isDefined());
                assertEquals("Stand-in Screwdriver", without.installation().getTitle());
                assertTrue(without.launcher.host.undefinedNodes().contains("Screwdriving"));
                assertTrue(without.shows("The selected screwdriver is not installed: Stand-in Screwdriver"));
            }
        }
    }

    @Test
    void failingDriverShowsTheErrorPanelAndTheOtherDriverStillWorks() throws Exception {
        try (HostUser user = new HostUser("--failing-driver")) {
            user.installationDriver.selectScrewdrivingNode();
            // The failing driver is selectable but leaves the installation undefined and shows the
            // error panel; choosing the other driver afterwards defines it again.
            user.choose("ScrewdrivingInstallationNodeView.selectDriver", sd -> ((SelectableScrewdriver) sd).getTitle(Locale.ENGLISH).equals("Failing Screwdriver"));
            assertFalse(user.installation().isDefined());
            assertTrue(user.shows("This screwdriver driver failed and cannot be used."));
            user.choose("ScrewdrivingInstallationNodeView.selectDriver", sd -> ((SelectableScrewdriver) sd).getTitle(Locale.ENGLISH).equals("Stand-in Screwdriver"));
            assertTrue(user.installation().isDefined());
        }
    }

    @Test
    void screwdrivingNodeIsInsertedWithItsVariablesAndSuccessHandler() throws Exception {
        try (HostUser user = new HostUser("--no-driver")) {
            ScrewdrivingProgramNodeContribution first = user.addScrewdriving();
            assertFalse(first.isDefined());
            // A new node starts with one child, a success-only handler whose first child is a
            // comment node.
            TreeNode successHandler = user.node(0, 0);
            assertTrue(HostUser.contribution(successHandler, ScrewdrivingHandlersNodeContribution.class).isSuccessHandlerOnly());
            assertInstanceOf(CommentNode.class, successHandler.getChildren().get(0).getProgramNode());
            // Nodes are named SD_1, SD_2 in the order they are inserted.
            assertEquals("SD_1", first.getNodeName());
            assertEquals("SD_2", user.addScrewdriving().getNodeName());

            // The node inserted before wiring stays undefined and becomes defined as soon as the
            // screwdriver is wired, without touching the node.
            user.wireScrewdriver();
            assertTrue(first.isDefined());
        }
    }

    @Test
    void programScriptDrivesUntilOkAndHandlesNotOk() throws Exception {
        try (HostUser user = new HostUser("--no-driver")) {
            user.wireScrewdriver();
            user.addScrewdriving();
            user.handlerDriver.navigateToFirstUndefinedHandler();
            user.handlerDriver.selectHandlerFromUndefined(HandlerType.UNTIL_OK);
            user.programDriver.addHandler();
            user.handlerDriver.navigateToFirstUndefinedHandler();
            user.handlerDriver.selectHandlerFromUndefined(HandlerType.ERROR_NOK);
            String script = user.launcher.host.play();
            // The whole script tail is pinned: the start output digital_out[1] is raised, the
            // script waits while OK or NOK are still set, then loops on SD_1_run; the OK or NOK
            // branch lowers the output and sets SD_1_run to 0, the output is raised again if it
            // dropped while running, and SD_1_run is reset to 1 for the next pass.
            assertTrue(script.endsWith("  screwdriver_prepare_to_drive_0()\n  set_standard_digital_out(1,True)\n"
                    + "  while (screwdriver_is_ok_set_0() or screwdriver_is_nok_set_0()):\n    sleep(0.01)\n  end\n"
                    + "  set_tcp(p[0.0,0.0,0.15,0.0,0.0,0.0])\n  while (SD_1_run>0):\n    if (screwdriver_is_ok_set_0()):\n"
                    + "      set_standard_digital_out(1,False)\n      SD_1_run = 0\n      # Add the actions to run when this handler is reached\n"
                    + "    elif (screwdriver_is_nok_set_0()):\n      set_standard_digital_out(1,False)\n      SD_1_run = 0\n"
                    + "      # Add the actions to run when this handler is reached\n    end\n"
                    + "    if (SD_1_run> 0 and get_standard_digital_out(1) == False):\n      set_standard_digital_out(1,True)\n    end\n"
                    + "    sync()\n  end\n  SD_1_run = 1\nend\n"), script);
        }
    }

    @Test
    void untilHandlerIsChosenRetypedDeletedAndAdded() throws Exception {
        try (HostUser user = new HostUser("--no-driver")) {
            user.wireScrewdriver();
            user.addScrewdriving();
            // Follow screw is toggled on the node before its handler is chosen.
            user.programDriver.toggleFollowScrew();
            user.handlerDriver.navigateToFirstUndefinedHandler();
            user.handlerDriver.selectHandlerFromUndefined(HandlerType.UNTIL_OK);
            ScrewdrivingHandlersNodeContribution handler = HostUser.contribution(user.node(0, 0), ScrewdrivingHandlersNodeContribution.class);
            assertEquals("OK ", handler.getTitle());
            assertTrue(handler.isDefined());
            // Retyping the handler through the drop-down to Until time drops the OK state and
            // leaves the time value empty, so the handler is undefined.
            user.handlerDriver.selectHandlerFromDropDown(HandlerType.UNTIL_TIME);
            assertEquals("Time ", handler.getTitle());
            assertFalse(handler.isDefined());

            // A second handler is added and set to Error timeout, which stays undefined.
            user.click("ScrewdrivingProgramNodeView.addHandler");
            assertEquals(2, user.node(0).getChildren().size());
            user.handlerDriver.navigateToFirstUndefinedHandler();
            user.handlerDriver.selectHandlerFromUndefined(HandlerType.ERROR_TIMEOUT);
            assertFalse(HostUser.contribution(user.node(0, 1), ScrewdrivingHandlersNodeContribution.class).isDefined());
            // Window.Delete leaves the handler count at two; only the delete button inside the
            // handler view removes it.
            user.click("Window.Delete");
            assertEquals(2, user.node(0).getChildren().size());
            ((AbstractButton) find(user.launcher.window.find("ScrewdrivingHandlersNodeView.handlerDropdown").getParent().getParent().getParent(),
                    c -> c instanceof AbstractButton && ((AbstractButton) c).getIcon() == ImageResource.delete())).doClick();
            assertEquals(1, user.node(0).getChildren().size());
        }
    }

    @Test
    void machineErrorHandlerRunsItsChildrenWhenNotReady() throws Exception {
        try (HostUser user = new HostUser("--no-driver")) {
            user.wireScrewdriver();
            user.addScrewdriving();
            // The machine error handler becomes the node's first child and is defined at once.
            user.click("ScrewdrivingProgramNodeView.addMachineErrorHandler");
            MachineErrorProgramNodeContribution handler = HostUser.contribution(user.node(0, 0), MachineErrorProgramNodeContribution.class);
            assertTrue(handler.isDefined());
            user.handlerDriver.navigateToFirstUndefinedHandler();
            user.handlerDriver.selectHandlerFromUndefined(HandlerType.UNTIL_OK);
            String script = user.launcher.host.play();
            // The drive is moved into the else branch of the machineError test, so its lines gain
            // one indentation level.
            assertTrue(script.contains("  machineError = not(screwdriver_prepare_to_drive_0())\n  if (machineError):\n"
                    + "    # Add the actions to run when this handler is reached\n  else:\n    set_standard_digital_out(1,True)\n"
                    + "    while (screwdriver_is_ok_set_0() or screwdriver_is_nok_set_0()):\n      sleep(0.01)\n    end\n"
                    + "    set_tcp(p[0.0,0.0,0.15,0.0,0.0,0.0])\n    while (SD_1_run>0):\n"), script);
            // The extra end closes that if/else after the reset of SD_1_run.
            assertTrue(script.endsWith("      sync()\n    end\n    SD_1_run = 1\n  end\nend\n"), script);
        }
    }

    @Test
    void removedOpenedAndPastedNodesKeepTheirScript() throws Exception {
        try (HostUser user = new HostUser("--no-driver")) {
            user.wireScrewdriver();
            user.addScrewdriving();
            user.handlerDriver.navigateToFirstUndefinedHandler();
            user.handlerDriver.selectHandlerFromUndefined(HandlerType.UNTIL_OK);
            // The node is selected first so Copy and Paste act on it; the paste lands as the
            // second top-level node.
            user.launcher.window.select(user.node(0));
            user.click("Window.Copy");
            user.click("Window.Paste");
            ScrewdrivingProgramNodeContribution pasted = HostUser.contribution(user.node(1), ScrewdrivingProgramNodeContribution.class);
            // The pasted node is renamed SD_2, keeps its one handler and gets its own capability
            // functions with suffix 1.
            assertEquals("SD_2", pasted.getNodeName());
            assertEquals(1, user.node(1).getChildren().size());
            assertTrue(user.launcher.host.script().contains("def screwdriver_is_ok_set_1():"));

            user.launcher.window.select(user.node(1));
            user.click("Window.Delete");
            String script = user.launcher.host.script();
            // Deleting the pasted node removes its suffix-1 functions from the script.
            assertFalse(script.contains("screwdriver_is_ok_set_1"));

            user.launcher.window.open(user.launcher.host.save());
            // Saving and reopening must give exactly the same script text.
            assertEquals(script, user.launcher.host.script());
        }
    }

    @Test
    void screenshotsAreSavedUnderTheirNames(@TempDir Path folder) throws Exception {
        try (HostUser user = new HostUser()) {
            // Screenshots are made with default options, so a driver is available while they are
            // taken.
            user.launcher.makeScreenshots(folder);
        }
        for (String name : new String[]{"installation_node", "program_node", "undefined_handler", "until_ok", "until_distance",
                "until_time", "until_expression", "error_nok", "error_distance", "error_timeout"}) {
            // Each of the ten files must exist and be larger than 1000 bytes; Files.size throws if
            // one is missing.
            assertTrue(Files.size(folder.resolve("screwdriving_" + name + ".png")) > 1000, name);
        }
    }
}
