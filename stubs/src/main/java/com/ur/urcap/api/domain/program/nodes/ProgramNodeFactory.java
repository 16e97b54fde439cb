// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.program.nodes;

import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.program.nodes.builtin.CommentNode;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;

public interface ProgramNodeFactory {

    URCapProgramNode createURCapProgramNode(Class<? extends SwingProgramNodeService> serviceClass);

    MoveNode createMoveNode();

    CommentNode createCommentNode();
}
