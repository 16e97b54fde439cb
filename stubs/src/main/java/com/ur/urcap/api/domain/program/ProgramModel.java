// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.program;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.structure.TreeNode;

public interface ProgramModel {

    ProgramNodeFactory getProgramNodeFactory();

    TreeNode getRootTreeNode(ProgramNodeContribution contribution);
}
