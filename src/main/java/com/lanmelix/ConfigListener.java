package com.lanmelix;

/**
 * Told of each entry that a {@link ConfigLoader} reads.
 */
interface ConfigListener {

    void onConfigEntry(ConfigEntry entry);
}
