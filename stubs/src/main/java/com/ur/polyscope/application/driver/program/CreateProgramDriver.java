// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.application.driver.program;

public interface CreateProgramDriver {
    void createNewAndDiscard();
}
