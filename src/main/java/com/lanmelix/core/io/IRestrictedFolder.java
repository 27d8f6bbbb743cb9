/*
 * Contract for a size-limited folder of items reached by string keys: put returns the key given to
 * the item, items can be read, removed or replaced by key, by value or with no argument, and the
 * silent removes return nothing; calls that read item contents may throw SerializeException.
 */
package com.lanmelix.core.io;

import com.lanmelix.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.util.Set;

/**
 * A folder of items with a size limit; see {@link BaseRestrictedFolder}.
 *
 * @param <T> The type of the items.
 */
public interface IRestrictedFolder<T extends IRestrictedFolderItem> {

    boolean contains(String key);

    boolean contains(T value);

    String getOldestKey();

    String getOldestValidKey() throws SerializeException;

    Set<String> validKeysSet();

    Set<String> keysSet();

    T peek(String key) throws SerializeException;

    T peek() throws SerializeException;

    String put(T item);

    T remove();

    T remove(String key);

    T remove(T item);

    String replace(T newValue) throws FileNotFoundException, SerializeException;

    String replace(T newValue, String key) throws FileNotFoundException, SerializeException;

    void silentRemove(T item);

    void silentRemove();

    void silentRemove(String key);
}
