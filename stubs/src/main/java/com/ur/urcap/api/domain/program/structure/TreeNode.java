// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.program.structure;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;

import java.util.List;

public interface TreeNode {

    ProgramNode getProgramNode();

    List<TreeNode> getChildren();

    TreeNode addChild(ProgramNode programNode) throws TreeStructureException;

    TreeNode insertChildBefore(TreeNode existingNode, ProgramNode programNode) throws TreeStructureException;

    TreeNode insertChildAfter(TreeNode existingNode, ProgramNode programNode) throws TreeStructureException;

    void removeChild(TreeNode child) throws TreeStructureException;

    void setChildSequenceLocked(boolean locked);

    void traverse(ProgramNodeVisitor visitor);
}
