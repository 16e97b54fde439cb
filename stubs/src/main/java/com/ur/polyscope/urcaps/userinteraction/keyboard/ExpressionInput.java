// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.urcaps.userinteraction.keyboard;

import com.ur.swing.expression.ExpressionBranchNode;
import com.ur.urcap.api.domain.value.expression.Expression;

public interface ExpressionInput {
    ExpressionBranchNode getExpressionBranchNode(Expression expression);
}
