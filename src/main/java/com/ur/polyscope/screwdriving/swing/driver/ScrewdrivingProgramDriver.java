package com.ur.polyscope.screwdriving.swing.driver;

/**
 * Drives the Screwdriving program node as a user would.
 */
public interface ScrewdrivingProgramDriver {

    void addScrewdrivingNode();

    void selectScrewdrivingNode();

    /**
     * Distance handlers stay undefined until follow screw is switched on with this.
     */
    void toggleFollowScrew();

    void addHandler();
}
