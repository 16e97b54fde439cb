// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.program.nodes.contributable;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;

public interface URCapProgramNode extends ProgramNode {

    boolean canGetAs(Class<?> type);

    <T> T getAs(Class<T> type);
}
