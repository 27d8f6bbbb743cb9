package com.lanmelix.core.util;

/**
 * Thrown when an object cannot be serialized or deserialized.
 */
public class SerializeException extends Exception {

    public SerializeException(Throwable cause) {
        super(cause);
    }
}
