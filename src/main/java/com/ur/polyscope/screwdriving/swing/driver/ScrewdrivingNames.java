package com.ur.polyscope.screwdriving.swing.driver;

/**
 * The texts under which the screwdriving nodes and handler types are found on screen.
 */
public interface ScrewdrivingNames {

    String getProgramNodeTitle();

    String getUndefinedUntilName();

    /**
     * A handler type can carry one text in the dropdown and another in the program tree, hence two
     * lookups.
     */
    String getHandlerDropDownName(ScrewdrivingHandlerDriver.HandlerType handlerType);

    String getHandlerTreeName(ScrewdrivingHandlerDriver.HandlerType handlerType);
}
