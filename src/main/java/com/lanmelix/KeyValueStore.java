/*
 * Typed getters read one value by key, while getSettings and getSettingsList return nested stores
 * of the same kind, so a tree of settings is walked by chaining these calls.
 */
package com.lanmelix;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * Typed read access to settings, which may nest further settings.
 */
interface KeyValueStore {

    Boolean getBoolean(String key);

    Double getDouble(String key);

    Long getLong(String key);

    String getString(String key);

    Integer getInteger(String key);

    List<String> getStringList(String key);

    List<KeyValueStore> getSettingsList(String key);

    SortedSet<String> sortedKeys();

    Set<String> keys();

    boolean hasKey(String key);

    KeyValueStore getSettings(String key);
}
