// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.urcaps.extensions.programnodecontribution.menu;

/**
 * A program node that names the menu of the program screen it is inserted from.
 */
public interface ProgramMenuCategory {

    enum ProgramMenu {
        TEMPLATES
    }

    ProgramMenu getProgramMenu();
}
