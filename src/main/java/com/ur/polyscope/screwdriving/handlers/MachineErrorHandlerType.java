package com.ur.polyscope.screwdriving.handlers;

/**
 * Marker interface indicating that it is a Machine error handler
 */
public interface MachineErrorHandlerType {
}
