/*
 * Supplies the display names that the swing driver interface looks up for the screwdriving node
 * and its handlers. It maps each driver HandlerType constant onto the matching handlers-package
 * HandlerType. Titles and tree names come from the injected TextResource. Drop-down names come
 * from the enum's toString.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.polyscope.screwdriving.handlers.HandlerType;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingHandlerDriver;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingNames;

import javax.inject.Inject;

public class ScrewDrivingNamesImpl implements ScrewdrivingNames {

    private TextResource textResource;

    @Inject
    public ScrewDrivingNamesImpl(TextResource textResource) {
        this.textResource = textResource;
    }

    @Override
    public String getProgramNodeTitle() {
        return textResource.screwdriving();
    }

    @Override
    public String getUndefinedUntilName() {
        // The trailing spaces are part of the returned name, so any caller comparing against it
        // must include them.
        return textResource.until() + "        ";
    }

    @Override
    public String getHandlerDropDownName(ScrewdrivingHandlerDriver.HandlerType handlerType) {
        // Unlike getHandlerTreeName, this method uses the enum constant's toString rather than
        // localized text. Any constant not listed reaches the default and throws
        // IllegalArgumentException.
        switch (handlerType) {
            case UNTIL_OK:
                return HandlerType.HANDLER_UNTIL_OK.toString();
            case UNTIL_TIME:
                return HandlerType.HANDLER_UNTIL_TIME.toString();
            case UNTIL_DISTANCE:
                return HandlerType.HANDLER_UNTIL_DISTANCE.toString();
            case UNTIL_EXPRESSION:
                return HandlerType.HANDLER_UNTIL_EXPRESSION.toString();
            case ERROR_NOK:
                return HandlerType.HANDLER_ERROR_NOT_OK.toString();
            case ERROR_TIMEOUT:
                return HandlerType.HANDLER_ERROR_TIMEOUT.toString();
            case ERROR_DISTANCE:
                return HandlerType.HANDLER_ERROR_DISTANCE.toString();
            default:
                throw new IllegalArgumentException(handlerType + " unknown");
        }
    }

    @Override
    public String getHandlerTreeName(ScrewdrivingHandlerDriver.HandlerType handlerType) {
        HandlerType implType;
        switch (handlerType) {
            case UNTIL_OK:
                implType = HandlerType.HANDLER_UNTIL_OK;
                break;
            case UNTIL_TIME:
                implType = HandlerType.HANDLER_UNTIL_TIME;
                break;
            case UNTIL_DISTANCE:
                implType = HandlerType.HANDLER_UNTIL_DISTANCE;
                break;
            case UNTIL_EXPRESSION:
                implType = HandlerType.HANDLER_UNTIL_EXPRESSION;
                break;
            case ERROR_NOK:
                implType = HandlerType.HANDLER_ERROR_NOT_OK;
                break;
            case ERROR_TIMEOUT:
                implType = HandlerType.HANDLER_ERROR_TIMEOUT;
                break;
            case ERROR_DISTANCE:
                implType = HandlerType.HANDLER_ERROR_DISTANCE;
                break;
            default:
                throw new IllegalArgumentException("Unknown type for " + handlerType);
        }
        // The localized handler text is used unchanged when isSuccessState() is true. Otherwise it
        // is prefixed with the error text and ": ", giving error() + ": " + handler text.
        String type = textResource.handlerType(implType);
        return implType.isSuccessState() ? type : textResource.error() + ": " + type;

    }

}
