// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.urcaps.extensions.programnodecontribution;

import javax.swing.Icon;

public interface IconContribution {
    Icon getIcon(boolean isUndefined);
}
