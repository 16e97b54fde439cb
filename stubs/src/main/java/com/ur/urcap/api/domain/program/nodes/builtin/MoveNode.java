// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.program.nodes.builtin;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveNodeConfigBuilders;

public interface MoveNode extends ProgramNode {

    MoveNodeConfig getConfig();

    void setConfig(MoveNodeConfig config);

    MoveNodeConfigBuilders getConfigBuilders();
}
