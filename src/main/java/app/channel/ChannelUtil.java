/*
 * Finds the installed APK through the context's application info and asks CoreUtils.readApkChannel
 * for a JSON string stored in it. It flattens that JSON into a string map and returns the value
 * under the "channel" key. A missing source dir, a null from readApkChannel, a JSONException or a
 * JSON without "channel" each end in null instead of an exception.
 */
package app.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import app.util2.CoreUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the channel written into the APK.
 */
public final class ChannelUtil {

    /**
     * Returns the channel of the installed APK, or null if it can't be read.
     */
    public static String getChannel(Context context) {
        String sourceDir = null;
        // Both a null ApplicationInfo and any throwable from getApplicationInfo leave sourceDir
        // null, so an unusable context returns null.
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            sourceDir = applicationInfo != null ? applicationInfo.sourceDir : null;
        } catch (Throwable e) {
            sourceDir = null;
        }

        ChannelInfo channelInfo = null;
        if (!TextUtils.isEmpty(sourceDir)) {
            File apkFile = new File(sourceDir);
            Map<String, String> resultMap = null;

            try {
                String channel = CoreUtils.readApkChannel(apkFile);
                if (channel != null) {
                    JSONObject jsonObject = new JSONObject(channel);
                    Iterator<String> it = jsonObject.keys();

                    resultMap = new HashMap<>();
                    while (it.hasNext()) {
                        String key = it.next();

                        // getString turns non-string values into text, so {"channel":"a","v":2}
                        // maps v to "2".
                        String value = jsonObject.getString(key);
                        resultMap.put(key, value);
                    }

                } else {
                    resultMap = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resultMap = null;
            }

            if (resultMap != null) {
                // When the key is absent this gives null, and null is what the method returns.
                String channel = resultMap.get("channel");
                resultMap.remove("channel");

                channelInfo = new ChannelInfo(channel, resultMap);
            } else {
                channelInfo = null;
            }
        }

        return channelInfo != null ? channelInfo.channel : null;
    }
}
