/*
 * Mutable holder for a native screwdriver's IO signals, TCP, program-selection outputs, delay and
 * selected screwdriver, read by CapabilityGenerator to decide which capabilities to build. A null
 * field means that signal is not used.
 */
package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.screwdriving.simpsons.installation.SelectableScrewdriver;
import com.ur.urcap.api.domain.io.IO;
import com.ur.urcap.api.domain.tcp.TCP;

/**
 * Private data class meant for keeping internal state of the native drivers
 */
class NativeScrewdrivingConfiguration {

    private TCP tcp;
    private IO okInput;
    private IO nokInput;
    private IO readyInput;
    private IO[] programSelectionOutputs;
    private IO startOutput;
    /**
     * Seconds waited after the program-selection outputs are set, and 0 until set.
     */
    private double delayTimeInSeconds;
    private SelectableScrewdriver selectableScrewdriver;

    public NativeScrewdrivingConfiguration() {
        // Four slots, all null at first, meaning no program selection; filling all four in bitwise
        // mode gives 2^4 = 16 programs.
        programSelectionOutputs = new IO[4];
    }

    TCP getTcp() {
        return tcp;
    }

    void setTcp(final TCP tcp) {
        this.tcp = tcp;
    }

    IO getOkInput() {
        return okInput;
    }

    void setOkInput(final IO okInput) {
        this.okInput = okInput;
    }

    IO getNokInput() {
        return nokInput;
    }

    void setNokInput(final IO nokInput) {
        this.nokInput = nokInput;
    }

    IO getReadyInput() {
        return readyInput;
    }

    void setReadyInput(final IO readyInput) {
        this.readyInput = readyInput;
    }

    IO[] getProgramSelectionOutputs() {
        // Returns a copy, so callers changing the array do not change the stored slots, though the
        // IO objects themselves are shared.
        return programSelectionOutputs.clone();
    }

    void setProgramSelectionOutputs(final IO[] programSelectionOutputs) {
        // Stores a copy of the given array, whose length replaces the default four; a null array
        // throws NullPointerException.
        this.programSelectionOutputs = programSelectionOutputs.clone();
    }

    IO getStartOutput() {
        return startOutput;
    }

    void setStartOutput(final IO startOutput) {
        this.startOutput = startOutput;
    }

    double getDelayTimeInSeconds() {
        return delayTimeInSeconds;
    }

    void setDelayTimeInSeconds(final double delayTimeInSeconds) {
        this.delayTimeInSeconds = delayTimeInSeconds;
    }

    SelectableScrewdriver getSD() {
        return selectableScrewdriver;
    }

    void setSD(final SelectableScrewdriver sd) {
        this.selectableScrewdriver = sd;
    }

}
