// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.program.nodes.builtin;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;

public interface ScrewdrivingNode extends ProgramNode {
}
