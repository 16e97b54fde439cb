// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.script;

import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.variable.Variable;

/**
 * Writes URScript; each opened block is closed by end().
 */
public interface ScriptWriter {

    void appendLine(String line);

    void assign(String variableName, String expression);

    void assign(Variable variable, String expression);

    void defineFunction(String name);

    void defineThread(String name);

    void ifCondition(String condition);

    void elseIfCondition(String condition);

    void elseCondition();

    void whileCondition(String condition);

    void whileNot(String condition);

    void end();

    void sleep(double seconds);

    void sync();

    void set_tcp(TCP tcp);

    String getResolvedVariableName(Variable variable);

    void writeChildren();
}
