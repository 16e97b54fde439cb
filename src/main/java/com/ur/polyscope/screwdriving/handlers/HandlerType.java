/*
 * Lists the handler conditions. Each constant records whether it is a success state: true for the
 * four until handlers and false for the three error handlers.
 */
package com.ur.polyscope.screwdriving.handlers;

public enum HandlerType {

  HANDLER_UNTIL_OK(true),
  HANDLER_UNTIL_TIME(true),
  HANDLER_UNTIL_DISTANCE(true),
  HANDLER_UNTIL_EXPRESSION(true),
  HANDLER_ERROR_NOT_OK(false),
  HANDLER_ERROR_DISTANCE(false),
  HANDLER_ERROR_TIMEOUT(false);

  private final boolean isSuccessState;

  HandlerType(boolean isSuccessState) {
    this.isSuccessState = isSuccessState;
  }

  public boolean isSuccessState() {
    return isSuccessState;
  }
}
