// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.swing.expression;

/**
 * An expression as the expression editor parsed it; its text form starts with "Exp: ".
 */
public interface ExpressionBranchNode {
    String generateScriptCode();
}
