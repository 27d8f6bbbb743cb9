/*
 * Base for samplers that keep a name and an Android context and turn a settings store into
 * timestamped job-tag entries.
 */
package com.lanmelix;

import android.content.Context;

import java.util.List;

/**
 * Reads named entries from stored settings.
 */
abstract class BaseSampler {

    final String name;
    final Context context;

    BaseSampler(String name, Context context) {
        this.name = name;
        this.context = context;
    }

    abstract List<EntryRef> readEntries(KeyValueStore persistentData);
}
