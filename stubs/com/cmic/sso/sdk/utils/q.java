/*
 * Stand-in for the CM carrier's sign-in SDK (outside code that can't be had): its store of values
 * kept between requests (the masked number of the last phone-info request under "securityphone").
 */
package com.cmic.sso.sdk.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class q {
    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

    public static void a(String key, String value) {
        VALUES.put(key, value);
    }

    public static String b(String key, String defaultValue) {
        String value = VALUES.get(key);
        return value == null ? defaultValue : value;
    }
}
