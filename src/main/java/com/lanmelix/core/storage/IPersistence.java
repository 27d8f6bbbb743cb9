package com.lanmelix.core.storage;

import com.lanmelix.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Keeps one object in a store.
 *
 * @param <T> The type of the object.
 */
public interface IPersistence<T> {

    void delete();

    long lastSavedTimestamp();

    T read() throws FileNotFoundException, SerializeException;

    void save(T object) throws NullPointerException, SerializeException, IOException;
}
