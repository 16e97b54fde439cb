package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.polyscope.screwdriving.simpsons.installation.ProgramList;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverOperationType;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;

import java.util.Optional;

/**
 * Supplies the screwdriver parameters (selected program and operation type) derived from
 * the screwdriving program node contribution.
 */
public class DynamicOperationParameters implements AllParameters {

    private final ScrewdrivingProgramNodeContribution screwdrivingProgramNodeContribution;

    public DynamicOperationParameters(ScrewdrivingProgramNodeContribution screwdrivingProgramNodeContribution) {
        this.screwdrivingProgramNodeContribution = screwdrivingProgramNodeContribution;
    }

    /**
     * Derive the current screwdriver program
     *
     * @return the currently selected screwdriver program
     */
    @Override
    public ScrewdriverProgram getScrewdriverProgram() {
        return getSelectedScrewdriverProgram();
    }

    public ScrewdriverOperationType getScrewdriverOperationType() {
        return screwdrivingProgramNodeContribution.isTightening() ? ScrewdriverOperationType.TIGHTEN : ScrewdriverOperationType.LOOSEN;
    }

    /**
     * Find the currently configured program.
     *
     * @return the currently selected configured program, null if a bitwise selection matches no known program,
     * or a placeholder program if no capabilities definition is available.
     * @throws UnsupportedOperationException if the capabilities do not support program selection
     */
    private ScrewdriverProgram getSelectedScrewdriverProgram() {
        // Read before the capability checks so both branches use the same selection mode's text.
        String programId = getSelectedProgramText();
        ScrewdriverProgram selectedProgram = null;
        Optional<CapabilitiesDefinition> capabilitiesDefinition = screwdrivingProgramNodeContribution.getCapabilitiesDefinition();
        if (capabilitiesDefinition.isPresent()) {
            // Failing loudly here stops script generation for a screwdriver that cannot select
            // programs at all.
            if (!capabilitiesDefinition.get().getCapability(Capability.CapabilityType.PROGRAM_SELECTION).isPresent()) {
                throw new UnsupportedOperationException(screwdrivingProgramNodeContribution.getTextResource().programSelectionNotSupported());
            }

            if (screwdrivingProgramNodeContribution.isBitwiseSelection()) {
                // In bitwise mode the stored text must match a program id exactly; no match yields
                // null, which callers must handle.
                ProgramList programs = capabilitiesDefinition.get().getProgramList();
                selectedProgram = programs.getPrograms().stream().filter(screwdriverProgram -> screwdriverProgram.getId().equals(programId)).findFirst().orElse(null);
            } else {
                // In text mode any entered text is accepted and used as both id and title.
                selectedProgram = new ScrewdriverProgramImpl(programId, programId);
            }
        } else {
            // Without a capabilities definition a placeholder program with the "select program"
            // title is returned instead of null.
            selectedProgram = new ScrewdriverProgramImpl("NOT_A_KEY", screwdrivingProgramNodeContribution.getTextResource().selectProgram());
        }

        return selectedProgram;
    }

    /**
     * Derive the textual representation of the selected {@link ScrewdriverProgram} from the model,
     * depending on whether bitwise or text program selection is used.
     *
     * @return the textual representation of the selected program.
     */
    private String getSelectedProgramText() {
        String result;
        if (screwdrivingProgramNodeContribution.isBitwiseSelection()) {
            result = screwdrivingProgramNodeContribution.getBitwiseProgramSelectionFromModel();
        } else {
            result = screwdrivingProgramNodeContribution.getTextProgramSelectionFromModel();
        }

        return result;
    }
}
