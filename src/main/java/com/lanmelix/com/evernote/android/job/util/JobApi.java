package com.lanmelix.com.evernote.android.job.util;

import android.content.Context;
import android.os.Build;

/**
 * The platform APIs that jobs can be scheduled with.
 */
public enum JobApi {
    V_24,
    V_21,
    V_19,
    V_14,
    GCM;

    /**
     * @return The newest API that the device offers.
     */
    public static JobApi getDefault(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return V_24;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return V_21;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return V_19;
        }
        return V_14;
    }
}
