package com.lanmelix;

import android.content.Context;

/**
 * The user's answer to the licence agreement.
 */
final class EulaPopupManager {

    private EulaPopupManager() {
    }

    /**
     * @return Whether the user accepted the licence agreement; false until the user accepts it.
     */
    static boolean getEulaStatus(Context context) {
        return context.getSharedPreferences(EulaPopupManager.class.getName(), Context.MODE_PRIVATE)
                .getBoolean("accepted", false);
    }
}
