/*
 * Builds a two-item list of stored job timestamps for the sampler base class. readEntries reads
 * two long values from the given key-value store, under keys decoded from slices of one shared
 * character table, and pairs the purge value with the purge job tag and the backup value with the
 * backup job tag, in that order. The constructor passes another decoded slice, together with the
 * context, to the base class.
 */
package com.lanmelix;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

final class JobTimestampSampler extends BaseSampler {
    private static long xorKey = 6718315259899231312L;
    private static char[] encodedChars = "".toCharArray();
    private static int sequenceCounter = 0;
    private static int sequenceIndex = 1;


    @Override
    final List<EntryRef> readEntries(final KeyValueStore persistentData) {
        long backupTs = persistentData.getLong(decodeString(4, 13, '\ucc12').intern());
        long purgeTs = persistentData.getLong(decodeString(17, 16, '\ufa7c').intern());

        // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
        // remove entries; the purge entry is always first.
        List<EntryRef> entries =
                Arrays.asList(
                        new EntryRef(purgeTs, JobScheduler.purgeJobTag),
                        new EntryRef(backupTs, JobScheduler.backupJobTag));
        int i = sequenceCounter + 27;
        sequenceIndex = i % 128;
        switch (i % 2 != 0 ? ' ' : '\001') {
            case '\001':
                int length = ((Object[]) null).length;
                break;
            default:
                break;
        }
        return entries;
    }

    JobTimestampSampler(Context context) {
        super(decodeString(0, 4, '\000').intern(), context);
    }

    // Decodes a slice of encodedChars using the position-dependent key
    private static String decodeString(int offset, int length, char mask) {
        // Clamps the length so the slice never runs past the end of encodedChars; for example, a
        // 20-char table with offset 17 and length 16 gives min(16, 3) = 3 chars.
        length = Math.max(0, Math.min(length, encodedChars.length - offset));
        int i = sequenceCounter + 97;
        sequenceIndex = i % 128;
        char[] result;
        int index;
        // The starting index depends on the counter's parity; when it starts at 1, result[0] keeps
        // the default char 0.
        switch (i % 2 == 0 ? 'W' : 'T') {
            case 'T':
                result = new char[length];
                index = 0;
                break;
            default:
                result = new char[length];
                index = 1;
                break;
        }
        int i1 = sequenceIndex + 69;
        sequenceCounter = i1 % 128;
        while (index < length) {
            // The product index * xorKey is truncated to 16 bits by the cast, so the same source
            // char decodes differently at each position before mask is applied.
            result[index] = (char) (encodedChars[offset + index] ^ index * xorKey ^ mask);
            index++;
        }
        return new String(result);
    }
}
