package com.lanmelix;

/**
 * One setting of a config section.
 */
interface ConfigItem {

    String getSection();

    String getKey();

    String getValue();
}
