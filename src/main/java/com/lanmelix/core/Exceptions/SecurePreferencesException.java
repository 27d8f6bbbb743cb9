package com.lanmelix.core.Exceptions;

/**
 * Thrown when secured preferences cannot be opened or read.
 */
public class SecurePreferencesException extends RuntimeException {

    public SecurePreferencesException(String message) {
        super(message);
    }
}
