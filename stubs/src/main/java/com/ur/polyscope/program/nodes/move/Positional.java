// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.program.nodes.move;

import com.ur.monitor.model.JointPositionVector;

public interface Positional {

    boolean isUndefined();

    JointPositionVector getActualJointPositionVector();

    PositionNodeType getPositionNodeType();
}
