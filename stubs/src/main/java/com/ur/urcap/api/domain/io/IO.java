// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain.io;

public interface IO {

    enum IOType {
        DIGITAL,
        BOOLEAN,
        INTEGER
    }

    enum InterfaceType {
        UR_STANDARD,
        UR_CONFIGURABLE,
        UR_TOOL,
        UR_GENERAL_PURPOSE,
        UR_MODBUS
    }

    String getDefaultName();

    String getName();

    IOType getType();

    InterfaceType getInterfaceType();

    boolean isInput();
}
