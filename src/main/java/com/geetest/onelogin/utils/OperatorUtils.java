package com.geetest.onelogin.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class OperatorUtils {

    /**
     * The operator of the SIM by its MCC+MNC: CM (China Mobile), CU (China Unicom), CT (China
     * Telecom); any other code is returned as it is, and no code gives an empty string.
     */
    public static String getOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = manager == null ? null : manager.getSimOperator();
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        switch (code) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "CM";
            case "46001":
            case "46006":
            case "46009":
                return "CU";
            case "46003":
            case "46005":
            case "46011":
                return "CT";
            default:
                return code;
        }
    }
}
