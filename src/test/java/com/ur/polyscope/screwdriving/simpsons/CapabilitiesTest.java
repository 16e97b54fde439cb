/*
 * Pins the rules of the screwdriver capability code. The program list rejects null input, blank
 * names and duplicate ids in addAll. Capabilities can be registered only while the
 * ScrewdriverContext allows it, and most of them only once. The registrations are recorded in the
 * context's CapabilitiesDefinition, which the assertions read back.
 */
package com.ur.polyscope.screwdriving.simpsons;

import com.ur.polyscope.screwdriving.program.ScrewdriverProgramImpl;
import com.ur.polyscope.screwdriving.simpsons.installation.ProgramListImpl;
import com.ur.urcap.api.contribution.driver.screwdriver.CalledOutsideScrewdriverConfigurationPhase;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.CapabilityAlreadyRegistered;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.DuplicateScrewdriverProgramID;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.NameOfScrewdriverProgramCannotBeNullOrEmpty;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CapabilitiesTest {

    @Test
    void programListRefusesMissingNamesAndDuplicateIds() {
        ProgramListImpl list = new ProgramListImpl();
        ScrewdriverProgram first = new ScrewdriverProgramImpl("1", "Wood");
        list.add(first);
        // Adding the same program twice with add is accepted, so id "1" is stored twice.
        list.add(first);
        assertThrows(IllegalArgumentException.class, () -> list.add(null));
        assertThrows(IllegalArgumentException.class, () -> list.addAll(null));
        // A name made only of spaces counts as empty.
        assertThrows(NameOfScrewdriverProgramCannotBeNullOrEmpty.class, () -> list.add(new ScrewdriverProgramImpl("2", "  ")));
        assertThrows(NameOfScrewdriverProgramCannotBeNullOrEmpty.class, () -> list.add(new ScrewdriverProgramImpl("2", null)));
        assertThrows(DuplicateScrewdriverProgramID.class, () -> list.addAll(List.of(new ScrewdriverProgramImpl("3", "Metal"), new ScrewdriverProgramImpl("1", "Again"))));
        // The addAll call that failed on the duplicate "1" had already stored "3", so the list
        // ends as 1, 1, 3.
        assertEquals(List.of("1", "1", "3"), list.getPrograms().stream().map(ScrewdriverProgram::getId).toList());
    }

    @Test
    void capabilitiesAreRegisteredOnceAndOnlyWhileTheScrewdriverIsConfigured() {
        ScrewdriverContext context = new ScrewdriverContext();
        CapabilityServiceImpl capabilities = new CapabilityServiceImpl(context.getCapabilitiesDefinition(), null, Locale.ENGLISH, context);
        // Before registration is allowed, both calls throw, whatever handler is passed.
        assertThrows(CalledOutsideScrewdriverConfigurationPhase.class, () -> capabilities.registerDriveScrewOKCapability((writer, parameters) -> { }));
        assertThrows(CalledOutsideScrewdriverConfigurationPhase.class, capabilities::registerOperationTypeCapability);
        context.setCapabilityRegistrationAllowed(true);
        capabilities.registerDriveScrewOKCapability((writer, parameters) -> { });
        capabilities.registerOperationTypeCapability();
        // The operation type capability may be registered again, unlike drive-screw-OK, whose
        // second registration throws.
        capabilities.registerOperationTypeCapability();
        assertThrows(CapabilityAlreadyRegistered.class, () -> capabilities.registerDriveScrewOKCapability((writer, parameters) -> { }));
        CapabilitiesDefinition definition = context.getCapabilitiesDefinition();
        assertTrue(definition.isSupportOperationType());
        assertFalse(definition.hasMachineErrorHandlerCapability());

        capabilities.registerProgramSelectionCapability(list -> list.add(new ScrewdriverProgramImpl("7", "Seven")), (writer, parameters) -> { });
        // The machine-error handler capability appears only once program selection has been
        // registered.
        assertTrue(definition.hasMachineErrorHandlerCapability());
        assertThrows(CapabilityAlreadyRegistered.class, () -> capabilities.registerProgramSelectionCapability(
                list -> list.add(new ScrewdriverProgramImpl("8", "Eight")), (writer, parameters) -> { }));
        // The refused second registration still leaves program "8" first in the definition's list.
        // Its list callback has therefore been applied even though the call threw.
        assertEquals("8", definition.getProgramList().getPrograms().get(0).getId());
    }
}
