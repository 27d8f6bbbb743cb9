package com.lanmelix.core.Exceptions;

/**
 * Receives the exceptions that {@link CaughtExceptionManager} forwards.
 */
public interface ICaughtExceptionHandler {

    void handleException(Throwable exception);
}
