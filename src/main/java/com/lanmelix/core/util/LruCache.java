package com.lanmelix.core.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that drops the least recently used entries once the sizes of its entries add up to
 * more than its maximum size.
 *
 * @param <K> The type of the keys.
 * @param <V> The type of the values.
 */
public class LruCache<K, V> implements ICache<K, V> {

    private final LinkedHashMap<K, V> map = new LinkedHashMap<>(0, 0.75f, true);
    private final int maxSize;
    private int size;

    public LruCache(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * @return The size of one entry; 1 unless overridden.
     */
    protected int sizeOf(K key, V value) {
        return 1;
    }

    @Override
    public synchronized void clearAll() {
        map.clear();
        size = 0;
    }

    @Override
    public synchronized V get(K key) {
        return map.get(key);
    }

    @Override
    public synchronized void put(K key, V value) throws NullPointerException {
        if (key == null || value == null) {
            throw new NullPointerException();
        }
        size += sizeOf(key, value);
        V previous = map.put(key, value);
        if (previous != null) {
            size -= sizeOf(key, previous);
        }
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        while (size > maxSize && iterator.hasNext()) {
            Map.Entry<K, V> eldest = iterator.next();
            size -= sizeOf(eldest.getKey(), eldest.getValue());
            iterator.remove();
        }
    }

    @Override
    public synchronized V remove(K key) throws NullPointerException {
        V previous = map.remove(key);
        if (previous != null) {
            size -= sizeOf(key, previous);
        }
        return previous;
    }

    @Override
    public synchronized int size() {
        return size;
    }
}
