/*
 * Turns an IO-wired native screwdriver configuration into a CapabilitiesDefinition whose
 * capabilities each write script through a ScriptWriter. A capability is added only when the
 * signal it needs is configured: prepare needs a TCP or a ready input, start and stop need the
 * start output, OK and not-OK need their inputs, and program selection needs at least one
 * selection output. Most lambdas call the configuration's getters when script is written, so they
 * see the values at that time. The prepare TCP is captured once, at build time. Program selection
 * is bitwise, with a generated program list, unless a selection output is an integer output.
 */
package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.program.IOscriptGeneration;
import com.ur.polyscope.screwdriving.program.ScrewdriverProgramImpl;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.DriveScrewNotOKParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.DriveScrewOKParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.PrepareToStartScrewdriverParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.ProgramSelectionParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgramListProvider;
import com.ur.urcap.api.domain.io.IO;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.tcp.TCP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

final class CapabilityGenerator {

    /**
     * Last line of the prepare and program-selection script, so those generated functions report
     * success.
     */
    private static final String RETURN_TRUE = "return True";

    private CapabilityGenerator() {

    }

    static CapabilitiesDefinition generateNativeCapabilitiesDefinition(
            final NativeScrewdrivingConfiguration nativeScrewdrivingConfiguration, final TextResource textResource,
            final Locale locale) {
        final CapabilitiesDefinition result = new CapabilitiesDefinition();

        // Every definition built here is native, requires a TCP and supports operation type,
        // whatever the configuration holds.
        result.setNative(true);
        result.setRequireTCP(true);
        result.setSupportOperationType(true);

        final TCP tcp = nativeScrewdrivingConfiguration.getTcp();
        // Prepare is added if either a TCP or a ready input is set, and its script skips the one
        // that is missing; setTcp receives null when only the ready input exists.
        if (tcp != null || nativeScrewdrivingConfiguration.getReadyInput() != null) {
            addPrepareCapability(nativeScrewdrivingConfiguration, locale, result, tcp);

            result.setTcp(tcp);
        }

        if (nativeScrewdrivingConfiguration.getStartOutput() != null) {
            // Start drives the start output high and stop drives it low, both through the same
            // output.
            result.addCapability(new Capability<>(Capability.CapabilityType.START_DRIVE_SCREW,
                    (ScriptWriter scriptWriter, ScrewdriverParameters parameters) -> IOscriptGeneration.generateSetBinaryIO(scriptWriter,
                            nativeScrewdrivingConfiguration.getStartOutput(), true),
                    null, locale));
            result.addCapability(new Capability<>(Capability.CapabilityType.STOP_DRIVE_SCREW,
                    (ScriptWriter scriptWriter, ScrewdriverParameters parameters) -> IOscriptGeneration.generateSetBinaryIO(scriptWriter,
                            nativeScrewdrivingConfiguration.getStartOutput(), false),
                    null, locale));

            // Holds while the start output reads false, as after a pause cleared it; the program
            // node then sets the start output again while screwdriving should go on.
            final String condition = IOscriptGeneration.generateIOCondition(
                    nativeScrewdrivingConfiguration.getStartOutput(), false);
            result.registerStartActiveCondition(condition);
        }

        if (nativeScrewdrivingConfiguration.getOkInput() != null) {
            // OK returns the script condition for the OK input reading true, so the caller gets a
            // boolean result.
            result.addCapability(new Capability<>(Capability.CapabilityType.OK, (ScriptWriter scriptWriter, DriveScrewOKParameters parameters) -> {
                scriptWriter.appendLine("return " + IOscriptGeneration
                        .generateIOCondition(nativeScrewdrivingConfiguration.getOkInput(), true));
            }, null, locale));
        }

        if (nativeScrewdrivingConfiguration.getNokInput() != null) {
            result.addCapability(new Capability<>(Capability.CapabilityType.NOTOK, (ScriptWriter scriptWriter, DriveScrewNotOKParameters parameters) -> {
                scriptWriter.appendLine("return " + IOscriptGeneration
                        .generateIOCondition(nativeScrewdrivingConfiguration.getNokInput(), true));
            }, null, locale));
        }

        final IO[] programSelectionOutputs = nativeScrewdrivingConfiguration.getProgramSelectionOutputs();
        // Unused slots in the selection array are null, so selection counts as configured when any
        // one slot holds an output.
        final boolean hasProgramSelection = Arrays.stream(programSelectionOutputs).anyMatch(Objects::nonNull);
        if (hasProgramSelection) {
            addProgramSelectionCapability(nativeScrewdrivingConfiguration, textResource, locale, result);
        }
        return result;
    }

    private static void addPrepareCapability(final NativeScrewdrivingConfiguration nativeScrewdrivingConfiguration,
            final Locale locale, final CapabilitiesDefinition result, final TCP tcp) {
        // The TCP was captured as a value when this capability was built, while the ready input is
        // read from the configuration each time script is written.
        result.addCapability(new Capability<>(Capability.CapabilityType.PREPARE, (ScriptWriter scriptWriter, PrepareToStartScrewdriverParameters parameters) -> {
            if (tcp != null) {
                scriptWriter.set_tcp(tcp);
            }

            if (nativeScrewdrivingConfiguration.getReadyInput() != null) {
                // Polls the ready input in a loop, sleeping 0.01 s per pass, until it reads true,
                // and only then returns True.
                scriptWriter.whileNot(IOscriptGeneration
                        .generateIOCondition(nativeScrewdrivingConfiguration.getReadyInput(), true));
                scriptWriter.sleep(0.01d);
                scriptWriter.end();
            }
            scriptWriter.appendLine(RETURN_TRUE);
        }, null, locale));
    }

    private static void addProgramSelectionCapability(final NativeScrewdrivingConfiguration nativeScrewdrivingConfiguration,
            final TextResource textResource, final Locale locale, final CapabilitiesDefinition result) {

        // Only outputs that are all non-integer get a fixed program list; with an integer output
        // no list provider is set here.
        if(isBitwiseSelection(nativeScrewdrivingConfiguration)){
            result.setProgramListProvider(getSelectablePrograms(nativeScrewdrivingConfiguration, textResource));
            result.setBitwiseProgramSelection(true);
        }else{
            result.setBitwiseProgramSelection(false);
        }

        result.addCapability(new Capability<>(Capability.CapabilityType.PROGRAM_SELECTION, (ScriptWriter scriptWriter, ProgramSelectionParameters parameters) -> {
            final ScrewdriverProgram screwdriverProgram = parameters.getScrewdriverProgram();
            if (screwdriverProgram != null) {
                // The id is parsed as an integer, which works for the list ids "-1", "0", "1" and
                // so on; a non-numeric id would throw NumberFormatException.
                final Integer program = Integer.valueOf(screwdriverProgram.getId());
                // The "-1" placeholder fails this test, so choosing it writes no outputs and no
                // delay but still returns True.
                if (program >= 0) {
                    IOscriptGeneration.generateProgramSelection(scriptWriter,
                            nativeScrewdrivingConfiguration.getProgramSelectionOutputs(), program);
                    // Once the outputs are set the script waits the configured delay, and a delay
                    // of 0 still emits a sleep call.
                    final double delayTimeInSeconds = nativeScrewdrivingConfiguration.getDelayTimeInSeconds();
                    scriptWriter.sleep(delayTimeInSeconds);
                }
            }

            scriptWriter.appendLine(RETURN_TRUE);
        }, null, locale));
    }

    private static boolean isBitwiseSelection(NativeScrewdrivingConfiguration configuration) {
        // Starts as bitwise and turns false on any non-null integer output; null slots are
        // ignored, so an all-null array counts as bitwise.
        boolean bitwiseSelection = true;
        final IO[] outputIO = configuration.getProgramSelectionOutputs();
        for(IO output : outputIO){
            if(output != null && output.getType() == IO.IOType.INTEGER){
                bitwiseSelection = false;
            }
        }
        return bitwiseSelection;
    }

    /**
     * Builds one entry per selectable program, with ids "0" to n-1 named from the program text and
     * the index, then puts a "-1" entry with the select-program text first. With two outputs there
     * are 4 programs, giving five entries: -1, 0, 1, 2, 3.
     */
    private static ScrewdriverProgramListProvider getSelectablePrograms(final NativeScrewdrivingConfiguration configuration,
            final TextResource textResource) {
        final List<ScrewdriverProgram> result = new ArrayList<>();

        final int numberOfBitsAvailable = numberOfBitsAvailable(configuration);
        for (int i = 0; i < numberOfBitsAvailable; i++) {
            final String displayName = generateProgramTextEntryForIndex(i, textResource);
            result.add(createScrewdriverProgram("" + i, displayName));
        }
        if (numberOfBitsAvailable > 0) {
            result.add(0, createScrewdriverProgram("-1", textResource.selectProgram()));
        }

        // The list is built once, and on every call the provider appends the same program objects
        // to whatever list it is handed.
        return programList -> programList.addAll(result);
    }

    /**
     * Counts the non-null outputs n, wherever they sit in the array, and returns 2^n, so three
     * outputs give 8.
     */
    private static int numberOfBitsAvailable(final NativeScrewdrivingConfiguration configuration) {
        final IO[] programSelectionOutputs = configuration.getProgramSelectionOutputs();
        int numberOfBits = 0;

        for (IO programSelectionOutput : programSelectionOutputs) {
            if (programSelectionOutput != null) {
                numberOfBits++;
            }
        }
        // Zero outputs return 0 rather than 2^0 = 1, so no program entries and no placeholder are
        // made.
        if (numberOfBits == 0) {
            return 0;
        }
        // Number of programs selectable with the configured outputs
        final double combinations = Math.pow(2, numberOfBits);
        return (int) combinations;
    }

    private static String generateProgramTextEntryForIndex(final int index, final TextResource textResource) {
        // The display name joins the program text and the index with a dash, so index 3 ends in
        // "-3".
        return textResource.program() + "-" + index;
    }

    private static ScrewdriverProgram createScrewdriverProgram(final String id, final String name) {
        return new ScrewdriverProgramImpl(id, name);
    }

}
