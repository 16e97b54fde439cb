// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode;

public interface TCPSelection {

    enum SelectionType {
        USE_ACTIVE_TCP,
        USE_TCP,
        IGNORE_TCP
    }

    SelectionType getType();
}
