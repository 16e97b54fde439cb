/*
 * Walks the screwdriving UI through one fixed sequence and saves a screenshot under a fixed name
 * at each stage. The stages are the installation node, the program node, an undefined handler,
 * four until handlers and three error handlers. Each driver call depends on the selection left by
 * the calls before it, so the order of steps matters. The run begins and ends with
 * createNewAndDiscard. initEnvironment does nothing.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.polyscope.application.driver.program.CreateProgramDriver;
import com.ur.polyscope.driver.api.installation.InstallationScreenDriver;
import com.ur.polyscope.driver.api.installation.InstallationSectionName;
import com.ur.polyscope.driver.api.program.ProgramScreenDriver;
import com.ur.polyscope.screenshot.ScreenshotBuilderContribution;
import com.ur.polyscope.screenshot.ScreenshotPersistence;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingHandlerDriver;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingInstallationDriver;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingProgramDriver;

import javax.inject.Inject;

public class ScrewDrivingScreenshotContribution implements ScreenshotBuilderContribution {

    private ScrewdrivingInstallationDriver screwdrivingInstallationDriver;
    private ScrewdrivingProgramDriver screwdrivingProgramDriver;
    private ScrewdrivingHandlerDriver screwdrivingHandlerDriver;

    private ScreenshotPersistence screenshotPersistence;
    private InstallationScreenDriver installationScreenDriver;
    private ProgramScreenDriver programScreenDriver;
    private CreateProgramDriver createProgramDriver;

    @Inject
    public ScrewDrivingScreenshotContribution(ScrewdrivingInstallationDriver screwdrivingInstallationDriver, ScrewdrivingProgramDriver screwdrivingProgramDriver, ScrewdrivingHandlerDriver screwdrivingHandlerDriver, ScreenshotPersistence screenshotPersistence, InstallationScreenDriver installationScreenDriver, ProgramScreenDriver programScreenDriver, CreateProgramDriver createProgramDriver) {
        this.screwdrivingInstallationDriver = screwdrivingInstallationDriver;
        this.screwdrivingProgramDriver = screwdrivingProgramDriver;
        this.screwdrivingHandlerDriver = screwdrivingHandlerDriver;
        this.screenshotPersistence = screenshotPersistence;
        this.installationScreenDriver = installationScreenDriver;
        this.programScreenDriver = programScreenDriver;
        this.createProgramDriver = createProgramDriver;
    }

    @Override
    public void initEnvironment() {

    }

    @Override
    public void makeScreenshots() {

        createProgramDriver.createNewAndDiscard();

        installationScreenDriver.select();

        // The screen is selected first, then the GENERAL section, then the screwdriving node. The
        // node screenshot is saved only after all three selections.
        installationScreenDriver.selectSection(InstallationSectionName.GENERAL);

        screwdrivingInstallationDriver.selectScrewdrivingNode();
        screenshotPersistence.save("screwdriving_installation_node");

        // These signals are set after the installation screenshot is saved and before the program
        // node is added.
        screwdrivingInstallationDriver.setOKSignal("digital_in[0]");
        screwdrivingInstallationDriver.setNOKSignal("digital_in[1]");
        screwdrivingInstallationDriver.setStartSignal("digital_out[1]");

        programScreenDriver.select();
        screwdrivingProgramDriver.addScrewdrivingNode();
        screenshotPersistence.save("screwdriving_program_node");

        // Follow-screw is toggled only after the program node screenshot has been saved.
        screwdrivingProgramDriver.toggleFollowScrew();

        // A handler is added, and the driver then moves to the first undefined handler.
        // selectHandlerFromUndefined fixes its first type (UNTIL_OK). The following steps change
        // that same handler's type through the drop-down, saving a screenshot after each change.
        screwdrivingProgramDriver.addHandler();
        screwdrivingHandlerDriver.navigateToFirstUndefinedHandler();

        screenshotPersistence.save("screwdriving_undefined_handler");

        screwdrivingHandlerDriver.selectHandlerFromUndefined(ScrewdrivingHandlerDriver.HandlerType.UNTIL_OK);
        screenshotPersistence.save("screwdriving_until_ok");
        screwdrivingHandlerDriver.selectHandlerFromDropDown(ScrewdrivingHandlerDriver.HandlerType.UNTIL_DISTANCE);
        screenshotPersistence.save("screwdriving_until_distance");
        screwdrivingHandlerDriver.selectHandlerFromDropDown(ScrewdrivingHandlerDriver.HandlerType.UNTIL_TIME);
        screenshotPersistence.save("screwdriving_until_time");
        screwdrivingHandlerDriver.selectHandlerFromDropDown(ScrewdrivingHandlerDriver.HandlerType.UNTIL_EXPRESSION);
        screenshotPersistence.save("screwdriving_until_expression");


        // The screwdriving node is selected again before the second addHandler. This repeats the
        // first round, where addHandler followed addScrewdrivingNode.
        screwdrivingProgramDriver.selectScrewdrivingNode();
        screwdrivingProgramDriver.addHandler();
        screwdrivingHandlerDriver.navigateToFirstUndefinedHandler();

        screwdrivingHandlerDriver.selectHandlerFromUndefined(ScrewdrivingHandlerDriver.HandlerType.ERROR_NOK);
        screenshotPersistence.save("screwdriving_error_nok");
        screwdrivingHandlerDriver.selectHandlerFromDropDown(ScrewdrivingHandlerDriver.HandlerType.ERROR_DISTANCE);
        screenshotPersistence.save("screwdriving_error_distance");
        screwdrivingHandlerDriver.selectHandlerFromDropDown(ScrewdrivingHandlerDriver.HandlerType.ERROR_TIMEOUT);
        screenshotPersistence.save("screwdriving_error_timeout");

        createProgramDriver.createNewAndDiscard();
    }
}
