// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.screenshot;

public interface ScreenshotPersistence {
    void save(String name);
}
