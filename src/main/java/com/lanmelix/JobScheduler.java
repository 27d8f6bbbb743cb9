package com.lanmelix;

import android.content.Context;

import com.lanmelix.core.security.SecureUtility;
import com.lanmelix.core.storage.ISharedPreferences;
import com.lanmelix.core.storage.SecuredPreferences;

/**
 * The tags of the scheduled jobs and the secured settings that choose them.
 */
final class JobScheduler {

    static final String purgeJobTag = "purge";
    static final String backupJobTag = "backup";

    private JobScheduler() {
    }

    static ISharedPreferences openSecurePreferences(Context context) {
        return new SecuredPreferences(context, JobScheduler.class.getName(),
                new SecureUtility(context.getPackageName()), true);
    }
}
