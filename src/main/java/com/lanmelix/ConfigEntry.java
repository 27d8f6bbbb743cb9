/*
 * Holds one config setting: the constructor stores section, key and value, and the three
 * ConfigItem getters return them unchanged, so a ConfigListener can read each entry.
 */
package com.lanmelix;

/**
 * A key and its value, read from a config section.
 */
final class ConfigEntry implements ConfigItem {

    private final String section;
    private final String key;
    private final String value;

    ConfigEntry(String section, String key, String value) {
        this.section = section;
        this.key = key;
        this.value = value;
    }

    @Override
    public String getSection() {
        return section;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
