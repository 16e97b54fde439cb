// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.urcaps.extensions.installationnodecontribution.menu;

/**
 * An installation node that names the menu section it is listed under, with its title there.
 */
public interface InstallationMenuCategory {

    enum InstallationMenu {
        GENERAL
    }

    InstallationMenu getInstallationMenu();

    String getTitle();
}
