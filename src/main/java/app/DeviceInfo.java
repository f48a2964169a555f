/*
 * Gathers device and app identifiers once, in the constructor: the telephony device id, the wlan0
 * MAC address, the build serial, the Android id, and the package's version name and code. Each
 * lookup that can throw has its own try block, so a failure leaves only that field unset.
 */
package app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;

/**
 * The device and app facts sent with each stats request; one per process (instance, made under lock).
 * A fact the device does not give stays null.
 */
public class DeviceInfo {

    public static final Object lock = new Object();

    public static DeviceInfo instance;

    public final Context context;
    public String deviceId;
    public String macAddress;
    public String serialNumber;
    public String androidId;
    public String pkg;
    public String version;
    public int versionCode;

    public DeviceInfo(Context context) {
        this.context = context;
        pkg = context.getPackageName();
        try {
            // Throws without the phone-state permission or a telephony service, and deviceId then
            // stays null.
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        try {
            // With no wlan0 interface or no hardware address, a null is dereferenced, the
            // exception is swallowed and macAddress stays null.
            byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                // Two uppercase hex digits per byte, joined by colons: bytes 0x0A and 0xFF give
                // "0A:FF".
                builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02X", b & 0xff));
            }
            macAddress = builder.toString();
        } catch (Exception e) {
        }
        serialNumber = Build.SERIAL;
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            version = info.versionName;
            // If the package lookup fails, versionCode keeps its default of 0.
            versionCode = info.versionCode;
        } catch (Exception e) {
        }
    }
}
