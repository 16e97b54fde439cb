/*
 * Refreshes the screwdriving program node's view from the node contribution's data model and its
 * optional capabilities definition. updateView is the single entry point. It fills the program
 * selection area in either bitwise or integer form, then the logic block checkboxes, the direction
 * field, the enabled states, the title and logo, a warning message and the handler button. The
 * contribution is the only state the service holds: it reads values from the contribution and
 * pushes them into the view the contribution returns. handleMissingProgram keeps a stored bitwise
 * selection visible when the driver's program list no longer contains it.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.screwdriving.installation.ScrewdrivingInstallationNodeContribution;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.polyscope.screwdriving.simpsons.installation.ProgramList;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ProgramViewService {

    private final ScrewdrivingProgramNodeContribution screwdrivingProgramNodeContribution;

    public ProgramViewService(ScrewdrivingProgramNodeContribution screwdrivingProgramNodeContribution) {
        this.screwdrivingProgramNodeContribution = screwdrivingProgramNodeContribution;
    }

    /**
     * The capabilities definition is fetched once and reused for every check below, so all
     * decisions in one refresh see the same Optional. When it is empty, program selection and
     * direction are disabled and the missingSimpsonsWarning text is shown.
     */
    public void updateView() {
        ScrewdrivingProgramNodeView view = screwdrivingProgramNodeContribution.getView();
        Optional<CapabilitiesDefinition> capabilitiesDefinition = screwdrivingProgramNodeContribution.getCapabilitiesDefinition();

        boolean bitwiseSelection = screwdrivingProgramNodeContribution.isBitwiseSelection();
        //First update the program selection area
        if(bitwiseSelection){
            //Populate the bitwise program selection area
            //Check is program has been selected previously, if so request the details of the Program
            String selectedProgramString = screwdrivingProgramNodeContribution.getBitwiseProgramSelectionFromModel();
            ScrewdriverProgram selectedProgram = null;
            List<ScrewdriverProgram> selectablePrograms = new ArrayList<>();

            if(capabilitiesDefinition.isPresent()){
                ProgramList programList = capabilitiesDefinition.get().getProgramList();
                // Matches the stored id against each program's id and takes the first hit. With no
                // match, or with no capabilities definition, selectedProgram stays null here and
                // is resolved in handleMissingProgram.
                selectedProgram = programList.getPrograms().stream().filter(screwdriverProgram -> screwdriverProgram.getId().equals(selectedProgramString)).findFirst().orElse(null);
                List<ScrewdriverProgram> programs = programList.getPrograms();
                selectablePrograms = new ArrayList<>(programs);
            }
            selectedProgram = handleMissingProgram(selectedProgramString, selectedProgram);
            view.updateBitwiseProgramSelection(selectablePrograms, selectedProgram);
        } else {
            //populate the integer selection area
            String textProgramSelectionFromModel = screwdrivingProgramNodeContribution.getTextProgramSelectionFromModel();
            // parseInt requires the stored text to be a whole number, so "3" selects program 3,
            // but a non-numeric value such as "abc" throws NumberFormatException out of
            // updateView.
            int program = Integer.parseInt(textProgramSelectionFromModel);
            view.updateIntegerProgramSelection(program);
        }
        //update logic block
        view.updateMoveNodeSelection(screwdrivingProgramNodeContribution.getDataModel().get(ScrewdrivingProgramNodeContribution.getKeyMoveNodeSelected(), false));
        // The checkbox counts as available only when a definition exists and reports the machine
        // error handler capability; the stored checked flag defaults to false when unset.
        view.updateMachineErrorHandlerSelection(
                screwdrivingProgramNodeContribution.getDataModel().get(ScrewdrivingProgramNodeContribution.getKeyMachineErrorNodeSelected(), false), //model data for whether checked
                capabilitiesDefinition.isPresent() && capabilitiesDefinition.get().hasMachineErrorHandlerCapability()); //does the capability exist

        //update directionarea
        view.updateDirectionField(screwdrivingProgramNodeContribution.isTightening());

        // Warning cases: with no definition, the missingSimpsonsWarning text; with a definition
        // lacking START_DRIVE_SCREW, or whose TCP is required but missing, the startIoTcpWarning
        // text; otherwise the missingSimpsonsWarning text only if the installation node is not
        // defined, else no warning.
        boolean showWarning = false;
        String warningText = "";

        //CHeck missing IO
        if (capabilitiesDefinition.isPresent()) {
            CapabilitiesDefinition definition = capabilitiesDefinition.get();

            if (definition.getCapability(Capability.CapabilityType.START_DRIVE_SCREW).isPresent()
                    && !screwdrivingProgramNodeContribution.tcpMissingAndRequired(definition)) {
                if (!isInstallationWellDefined()) {
                    showWarning = true;
                    warningText = screwdrivingProgramNodeContribution.getTextResource().missingSimpsonsWarning();
                }
            } else {
                showWarning = true;
                warningText = screwdrivingProgramNodeContribution.getTextResource().startIoTcpWarning();
            }

        } else {
            showWarning = true;
            warningText = screwdrivingProgramNodeContribution.getTextResource().missingSimpsonsWarning();
        }

        view.setProgramSelectionEnabled(capabilitiesDefinition.isPresent() && capabilitiesDefinition.get().getCapability(Capability.CapabilityType.PROGRAM_SELECTION).isPresent());
        view.setDirectionEnabled(capabilitiesDefinition.isPresent() && capabilitiesDefinition.get().isSupportOperationType());

        view.updateProgramSelectionArea(bitwiseSelection);
        view.updateDirectionArea();

        // The installation node is used without a null check, so it must be available whenever the
        // view is refreshed.
        ScrewdrivingInstallationNodeContribution installationNode = screwdrivingProgramNodeContribution.getScrewdrivingInstallationNode();
        view.updateTitleAndLogo(installationNode.getTitle(), installationNode.getLogo());
        view.updateWarning(showWarning, warningText);
        view.updateHandlerButton(screwdrivingProgramNodeContribution.allowMoreHandlers());
    }

    /**
     * Returns the matched program when there is one. Otherwise it builds a ScrewdriverProgramImpl
     * from the stored id and the name saved under the program-selection-name key, so a program
     * deleted from the driver still shows as selected. It returns null when there is neither a
     * match nor a saved name.
     */
    private ScrewdriverProgram handleMissingProgram(String selectedProgramString, ScrewdriverProgram selected) {
        ScrewdriverProgram selectedProgram = null;
        if(selected == null){
            //If the program is no longer a part of the list, for example if a program is deleted from the driver
            String savedProgramName = screwdrivingProgramNodeContribution.getDataModel().get(ScrewdrivingProgramNodeContribution.getKeyProgramSelectionName(), (String) null);
            if(savedProgramName != null){
                selectedProgram = new ScrewdriverProgramImpl(selectedProgramString, savedProgramName);
            }
        } else {
            selectedProgram = selected;
        }
        return selectedProgram;
    }

    /**
     * Reached only when the start capability exists and the TCP check passes; it delegates to the
     * installation node's isDefined.
     */
    private boolean isInstallationWellDefined() {
        return screwdrivingProgramNodeContribution.getScrewdrivingInstallationNode().isDefined();
    }
}
