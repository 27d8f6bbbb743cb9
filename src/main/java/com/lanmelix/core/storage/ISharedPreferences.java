/*
 * Declares a string-keyed settings store whose boxed typed getters fall back to a caller-given
 * default, with matching putters, removal of one key, a presence check and clearing of everything.
 */
package com.lanmelix.core.storage;

/**
 * Typed settings stored under string keys.
 */
public interface ISharedPreferences {

    void clear();

    boolean containsKey(String key);

    Boolean getBoolean(String key, Boolean defaultValue);

    Double getDouble(String key, Double defaultValue);

    Integer getInt(String key, Integer defaultValue);

    Long getLong(String key, Long defaultValue);

    String getString(String key, String defaultValue);

    void putBoolean(String key, Boolean value);

    void putDouble(String key, Double value);

    void putInt(String key, Integer value);

    void putLong(String key, Long value);

    void putString(String key, String value);

    void removeValue(String key);
}
