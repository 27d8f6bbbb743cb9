package com.lanmelix.core.Exceptions;

/**
 * Thrown when data cannot be encrypted or decrypted.
 */
public class SecureUtilityException extends SecurePreferencesException {

    public SecureUtilityException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
