package com.lanmelix;

import android.content.Context;

/**
 * Where the library keeps its files.
 */
final class StorageUtils {

    private StorageUtils() {
    }

    static String getStoragePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
