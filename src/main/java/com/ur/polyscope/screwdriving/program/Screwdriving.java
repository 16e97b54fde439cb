/*
 * Declares what the program node exposes to handler and script-generation code: whether there is a
 * success handler, the script generation context, defined handler types, adding and removing
 * handler child nodes, the follow screw flag, function names per capability and operation
 * parameters.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.screwdriving.handlers.HandlerType;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.domain.program.structure.TreeNode;

import java.util.List;

/**
 * Interface containing information relevant to the Program Node
 */
public interface Screwdriving {
    boolean hasSuccessHandler();

    ScriptGenerationContext getScriptGenerationContext();

    List<HandlerType> getDefinedHandlerTypes();

    boolean allowMoreHandlers();

    void removeHandler(TreeNode treeNode);

    void addHandler();

    boolean isFollowScrewEnabled();

    String getFunctionName(Capability.CapabilityType type);

    ScrewdriverParameters getScrewdriverOperationParameters();
}
