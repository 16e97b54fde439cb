// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle;

public interface ContributionInsertedListener {
    void onInserted(ContributionInsertedContext context);
}
