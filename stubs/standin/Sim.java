/*
 * Stand-in helper, not outside code: what the carriers' sign-in stand-ins read from the device,
 * the SIM's line number, and the masked form they answer.
 */
package standin;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class Sim {

    private Sim() {
    }

    /** The SIM's line number, the last 11 digits; empty when there is none or it may not be read. */
    public static String lineNumber(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = manager.getLine1Number() == null ? "" : manager.getLine1Number().replaceAll("\\D", "");
            return number.length() > 11 ? number.substring(number.length() - 11) : number;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The number as the carriers show it: 138****5678. */
    public static String masked(String number) {
        return number.substring(0, 3) + "****" + number.substring(7);
    }
}
