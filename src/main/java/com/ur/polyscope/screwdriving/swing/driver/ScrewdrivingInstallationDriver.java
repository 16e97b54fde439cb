package com.ur.polyscope.screwdriving.swing.driver;

/**
 * Drives the Screwdriving installation node as a user would; signals are named by their default
 * names, e.g. "digital_in[0]".
 */
public interface ScrewdrivingInstallationDriver {

    void selectScrewdrivingNode();

    /**
     * The tests call selectScrewdrivingNode before setting any signal.
     */
    void setOKSignal(String signal);

    void setNOKSignal(String signal);

    void setStartSignal(String signal);
}
