package com.lanmelix.core.util;

/**
 * A cache of values by key.
 *
 * @param <K> The type of the keys.
 * @param <V> The type of the values.
 */
public interface ICache<K, V> {

    void clearAll();

    V get(K key);

    void put(K key, V value) throws NullPointerException;

    V remove(K key) throws NullPointerException;

    int size();
}
