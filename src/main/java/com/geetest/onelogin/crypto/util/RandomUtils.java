/*
 * Makes random letter-and-digit strings using SecureRandom.
 */
package com.geetest.onelogin.crypto.util;

import java.security.SecureRandom;

public class RandomUtils {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random string of length letters and digits. */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) yields 0 to 61, always a valid index, so each character is drawn
            // uniformly.
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
