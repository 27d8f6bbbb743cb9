package com.lanmelix;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Loads the stored registration of this installation.
 */
final class RegistrationLoader {

    private RegistrationLoader() {
    }

    /**
     * @return The stored registration, or null when there is none.
     */
    static Registration load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(RegistrationLoader.class.getName(),
                Context.MODE_PRIVATE);
        if (!preferences.contains("id")) {
            return null;
        }
        return new Registration(preferences.getBoolean("active", false), preferences.getString("id", null));
    }

    static final class Registration {
        final boolean active;
        final String id;

        Registration(boolean active, String id) {
            this.active = active;
            this.id = id;
        }
    }
}
