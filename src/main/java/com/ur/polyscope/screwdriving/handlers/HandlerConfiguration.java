package com.ur.polyscope.screwdriving.handlers;

import java.util.Optional;

/**
 * Configuration for a node that determines what type of handling should be performed after the handler
 * is completed (after the handling is performed)
 *
 * @param <T> The generic handler value
 */
public class HandlerConfiguration<T> {

  private final HandlerType handlerType;
  private final T value;

  /**
   * Package-private so configurations are only built inside this package.
   */
  HandlerConfiguration(HandlerType handlerType, T value) {
    this.handlerType = handlerType;
    this.value = value;
  }

  public HandlerType getHandlerType() {
    return handlerType;
  }

  /**
   * A null value yields an empty Optional, so callers must handle handler types that carry no
   * value.
   */
  public Optional<T> getValue() {
    return Optional.ofNullable(value);
  }
}
