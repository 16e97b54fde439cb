package com.ur.polyscope.screwdriving.swing.driver;

/**
 * Drives the handler nodes of a Screwdriving node as a user would.
 */
public interface ScrewdrivingHandlerDriver {

    /**
     * Handler kinds as a user picks them on screen; the handler contribution has its own
     * HandlerType whose constants carry a HANDLER_ prefix.
     */
    enum HandlerType {
        UNTIL_OK,
        UNTIL_TIME,
        UNTIL_DISTANCE,
        UNTIL_EXPRESSION,
        ERROR_NOK,
        ERROR_TIMEOUT,
        ERROR_DISTANCE
    }

    void navigateToFirstUndefinedHandler();

    /**
     * Tests call navigateToFirstUndefinedHandler before this.
     */
    void selectHandlerFromUndefined(HandlerType handlerType);

    void selectHandlerFromDropDown(HandlerType handlerType);
}
