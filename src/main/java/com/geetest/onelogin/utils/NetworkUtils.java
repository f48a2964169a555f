package com.geetest.onelogin.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /** Whether a ready SIM card is in the phone. */
    public static boolean hasSimCard(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Whether mobile data is switched on: the carriers see the number only on their own data
     * network, whatever else is connected.
     */
    public static boolean isMobileDataEnabled(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return manager != null && manager.isDataEnabled();
        } catch (SecurityException e) {
            LogUtils.error(e.toString());
            return false;
        }
    }
}
