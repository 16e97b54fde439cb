package com.ur.polyscope.screwdriving.handlers;

/**
 * Implemented by handler nodes so the parent can ask which handler they are and build their
 * configuration.
 */
public interface HandlerNodeType {

    /**
     * Get the handler type
     *
     * @return the handler type
     */
    HandlerType getHandlerType();

    /**
     * Defines if this handler node is a driver niche success handler, i.e
     * we regard the success handler execution as part of the operation
     *
     * @see #isSuccessHandlerOnly()
     */
    void setSuccessHandlerOnly();

    /**
     * Is this handler only in the success branch, i.e a for driver niched success
     * handlers only
     *
     * @return returns with whether this handler is only in a success branch
     */
    boolean isSuccessHandlerOnly();


    /**
     * Build and retrieve the configuration for this handler
     *
     * @param <T> The generic value held by the configuration
     * @return the configuration for this handler
     */
    <T> HandlerConfiguration<T> getHandlerConfiguration();
}
