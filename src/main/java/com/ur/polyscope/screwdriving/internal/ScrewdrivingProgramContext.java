/*
 * Maps program node ids to ProgramNodeContext objects and gives each new id the next index from a
 * counter. Setting a context again for a known id only replaces its parameters and keeps its
 * index. Removing an entry does not free its index for reuse. resetContexts clears the map and
 * restarts the counter at 0.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.polyscope.screwdriving.program.AllParameters;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ScrewdrivingProgramContext {

    private Map<String, ProgramNodeContext> programNodeContexts;
    private final AtomicInteger ID_GENERATOR = new AtomicInteger(0);

    ScrewdrivingProgramContext() {
        programNodeContexts = new HashMap<String, ProgramNodeContext>();
    }

    /**
     * Example: setting ids "a" then "b" gives indexes 0 and 1. After removing "a", setting "c"
     * gives 2, and setting "b" again keeps 1.
     */
    public void setContextForProgramNode(String programNodeId, AllParameters operationParameters) {
        ProgramNodeContext existingContext = programNodeContexts.get(programNodeId);
        if (existingContext == null) {
            programNodeContexts.put(programNodeId, new ProgramNodeContext(programNodeId,
                    operationParameters,
                    ID_GENERATOR.getAndIncrement()));
        } else {
            existingContext.setOperationParameters(operationParameters);
        }
    }

    public void removeContextForProgramNode(String programNodeId) {
        programNodeContexts.remove(programNodeId);
    }

    public ProgramNodeContext getContextForProgramNode(String programNodeId) {
        return programNodeContexts.get(programNodeId);
    }

    /**
     * Returns the HashMap's live values view, so its iteration order does not follow the index.
     * Later changes to the map show through the returned collection.
     */
    public Collection<ProgramNodeContext> getAllProgramNodeContexts() {
        return programNodeContexts.values();
    }

    public void resetContexts() {
        programNodeContexts.clear();
        ID_GENERATOR.set(0);
    }
}
