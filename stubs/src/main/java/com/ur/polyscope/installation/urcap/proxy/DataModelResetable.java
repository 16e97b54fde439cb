// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.installation.urcap.proxy;

public interface DataModelResetable {

    void finalizeDataModelReset();

    boolean isFinalizeRequired();
}
