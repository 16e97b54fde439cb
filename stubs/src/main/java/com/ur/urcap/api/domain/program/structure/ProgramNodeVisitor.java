// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.program.structure;

import com.ur.urcap.api.domain.program.nodes.builtin.CircleMoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.PalletNode;
import com.ur.urcap.api.domain.program.nodes.builtin.UntilNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;

/**
 * TreeNode.traverse calls the visit method of each node's type, the subtree root at depth 0.
 */
public abstract class ProgramNodeVisitor {

    public void visit(MoveNode programNode, int index, int depth) {
    }

    public void visit(WaypointNode programNode, int index, int depth) {
    }

    public void visit(CircleMoveNode programNode, int index, int depth) {
    }

    public void visit(PalletNode programNode, int index, int depth) {
    }

    public void visit(UntilNode programNode, int index, int depth) {
    }

    public void visit(URCapProgramNode programNode, int index, int depth) {
    }
}
