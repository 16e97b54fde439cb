// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.program.nodes.move;

public enum PositionNodeType {
    FIXED,
    RELATIVE,
    VARIABLE
}
