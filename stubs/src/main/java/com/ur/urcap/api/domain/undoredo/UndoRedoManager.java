// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.undoredo;

/**
 * Runs a change and records it as one step that a single undo reverts.
 */
public interface UndoRedoManager {
    void recordChanges(Runnable changes);
}
