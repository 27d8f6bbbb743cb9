package com.lanmelix;

/**
 * A timestamp read for one job tag.
 */
final class EntryRef {

    final long timestamp;
    final String tag;

    EntryRef(long timestamp, String tag) {
        this.timestamp = timestamp;
        this.tag = tag;
    }
}
