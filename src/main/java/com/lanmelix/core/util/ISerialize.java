package com.lanmelix.core.util;

/**
 * Turns objects into bytes and back.
 *
 * @param <T> The type of the objects.
 */
public interface ISerialize<T> {

    T fromBytes(byte[] bytes) throws NullPointerException, SerializeException;

    byte[] toBytes(T object) throws NullPointerException, SerializeException;
}
