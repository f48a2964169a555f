/*
 * Holds one channel string, set once by the constructor.
 */
package app.channel;

import java.util.Map;

/**
 * channel info
 */
public class ChannelInfo {

    public final String channel;

    public ChannelInfo(String str, Map<String, String> map) {
        this.channel = str;
    }
}
