/*
 * Holds one program node's state: its id, its operation parameters and an index fixed at creation.
 * Only the parameters can change, through the package-private setter that
 * ScrewdrivingProgramContext uses when a context is set again for a known id.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.polyscope.screwdriving.program.AllParameters;

public class ProgramNodeContext {

    private String programNodeId;
    private AllParameters operationParameters;
    private int index;

    ProgramNodeContext(String programNodeId, AllParameters operationParameters, int index) {
        this.programNodeId = programNodeId;
        this.operationParameters = operationParameters;
        this.index = index;
    }

    public String getProgramNodeId() {
        return programNodeId;
    }

    public AllParameters getOperationParameters() {
        return operationParameters;
    }

    void setOperationParameters(AllParameters operationParameters) {
        this.operationParameters = operationParameters;
    }

    public int getIndex() {
        return index;
    }
}
