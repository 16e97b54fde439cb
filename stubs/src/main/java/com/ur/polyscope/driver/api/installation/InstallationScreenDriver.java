// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.driver.api.installation;

public interface InstallationScreenDriver {

    void select();

    void selectSection(InstallationSectionName sectionName);
}
