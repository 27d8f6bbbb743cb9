package com.lanmelix;

import android.Manifest;
import android.content.pm.PackageManager;

import com.lanmelix.core.util.IContext;

/**
 * Checks of what the application may do.
 */
final class SecurityChecks {

    private SecurityChecks() {
    }

    /**
     * @return Whether the application holds the phone state permission.
     */
    static boolean hasPermissionGranted(IContext context) {
        return context.getContext().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
