// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.driver.general.script;

import com.ur.urcap.api.domain.script.ScriptWriter;

public interface ScriptCodeGenerator<P> {
    void generateScript(ScriptWriter writer, P parameters);
}
