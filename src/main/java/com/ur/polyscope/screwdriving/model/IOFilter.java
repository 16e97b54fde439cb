package com.ur.polyscope.screwdriving.model;

/**
 * An enum to define the filters of "All IO", "Digital IO", "Modbus" and "Registers"
 * that will be displayed in a drop down for the user to choose
 */
public enum IOFilter {
    /**
     * There is no constant for "All IO"; a null selection stands for it and is rendered by
     * IOFilterRenderer.
     */
    DIGITAL,
    REGISTERS,
    MODBUS
}
