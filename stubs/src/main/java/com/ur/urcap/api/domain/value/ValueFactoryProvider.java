// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.value;

import com.ur.urcap.api.domain.value.expression.ExpressionBuilder;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;

public interface ValueFactoryProvider {

    PoseFactory getPoseFactory();

    SimpleValueFactory getSimpleValueFactory();

    ExpressionBuilder createExpressionBuilder();
}
