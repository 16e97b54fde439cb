// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;
import com.ur.urcap.api.domain.variable.VariableModel;

public interface ProgramAPI {

    UndoRedoManager getUndoRedoManager();

    ProgramModel getProgramModel();

    VariableModel getVariableModel();

    ValueFactoryProvider getValueFactoryProvider();

    InstallationNodeContribution getInstallationNode(Class<? extends InstallationNodeContribution> type);
}
