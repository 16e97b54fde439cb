// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.urcaps.programnodes;

/**
 * A program node as the API sees it, backed by the host's own node.
 */
public interface ProgramNodeProxy {
    Object getRealProgramNode();
}
