/*
 * Static, non-instantiable helper that asks the platform telephony service for the network
 * operator code, the SIM operator code and the roaming flag, and bundles them in an immutable
 * details object.
 */
package com.lanmelix.core.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the phone's network operator from the platform's TelephonyManager.
 */
public final class NetworkOperatorUtil {

    private NetworkOperatorUtil() {
    }

    /**
     * @return The operator codes of the network and the SIM, or null without telephony.
     */
    public static NetworkOperatorDetails getPhoneOperatorDetails(IContext context) {
        TelephonyManager manager = (TelephonyManager) context.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service there is nothing to read, so callers must handle a null
        // result.
        if (manager == null) {
            return null;
        }
        return new NetworkOperatorDetails(manager.getNetworkOperator(), manager.getSimOperator(),
                manager.isNetworkRoaming());
    }

    public static final class NetworkOperatorDetails {
        public final String phoneOperatorDetails;
        public final String simOperatorDetails;
        /**
         * Boxed, but it is set from a primitive boolean in the constructor, so it is never null.
         */
        public final Boolean isRoaming;

        NetworkOperatorDetails(String phoneOperatorDetails, String simOperatorDetails, boolean isRoaming) {
            this.phoneOperatorDetails = phoneOperatorDetails;
            this.simOperatorDetails = simOperatorDetails;
            this.isRoaming = isRoaming;
        }
    }
}
