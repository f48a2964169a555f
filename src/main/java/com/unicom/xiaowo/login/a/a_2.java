/*
 * AES-CBC helpers with PKCS5 padding. a() makes a 16-character key; a(data, key) encrypts UTF-8
 * text and returns it through a private Base64 encoder; b(data, key) turns a hex string into bytes
 * and decrypts them. The bytes of the key string become the raw AES key, so a 16-character ASCII
 * key gives AES-128. Any failure in either public method returns null instead of throwing.
 */
package com.unicom.xiaowo.login.a;

import android.text.TextUtils;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class a_2 {
    /**
     * IV for b(); its 16 ASCII characters give 16 bytes, matching the 16-byte AES block that CBC
     * requires.
     */
    private static byte[] b = "0000000000000000".getBytes();
    /**
     * The standard Base64 alphabet, indexed by the 6-bit groups built in the encoder.
     */
    private static final char[] a = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String a() {
        String key = "";
        try {
            String uuid = UUID.randomUUID().toString();
            if (!TextUtils.isEmpty(uuid)) {
                // A UUID string is 36 characters with 4 dashes, which leaves 32 hex characters, so
                // the cut always yields 16.
                key = uuid.replace("-", "");
                if (key.length() >= 16) {
                    key = key.substring(0, 16);
                }
            }
        } catch (Exception e) {
        }
        return key;
    }

    public static String a(String data, String key) {
        try {
            // Key bytes must number 16, 24 or 32; otherwise init throws and the method returns
            // null.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
            return a(encrypted);
        } catch (Exception ex) {
            return null;
        }
    }

    private static String a(byte[] in) {
        StringBuffer out = new StringBuffer(in.length * 3 / 2);
        int iLen = in.length;
        // A space is inserted after every 15 groups of 4 characters
        int rotation = 14;
        // The loop runs while at least three bytes remain. Worked case: for 5 bytes, dataLen is 2,
        // one pass leaves i at 3, which equals dataLen+1, so the two-byte tail adds 3 characters
        // and "=". For 4 bytes, i ends at 3, which is dataLen+2, so the one-byte tail adds "==".
        // For a multiple of 3, or empty input, i ends at dataLen+3 and no tail is written.
        int dataLen = iLen - 3;
        int i = 0;
        int ip1 = 1;
        int ip2 = 2;
        int line = 0;
        while (i <= dataLen) {
            int i0 = in[i++] & 0xff;
            int i1 = in[i++] & 0xff;
            int i2 = in[i++] & 0xff;

            // Splits the 24 input bits into four 6-bit indexes.
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3F;

            out.append(a[o0]);
            out.append(a[o1]);
            out.append(a[o2]);
            out.append(a[o3]);

            line++;
            if (line > rotation) {
                out.append(" ");
                line = 0;
            }
        }
        if (i == dataLen + ip2) {  // 1 byte left
            int i0 = in[i] & 0xff;
            int o0 = i0 >>> 2;
            int o1 = (i0 & 3) << 4;
            out.append(a[o0]);
            out.append(a[o1]);
            out.append("==");
        } else if (i == dataLen + ip1) {  // 2 bytes left
            int i0 = in[i++] & 0xff;
            int i1 = in[i] & 0xff;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | i1 >>> 4;
            int o2 = (i1 & 0xf) << 2;
            out.append(a[o0]);
            out.append(a[o1]);
            out.append(a[o2]);
            out.append("=");
        }
        return out.toString();
    }

    private static byte[] a(String str) {
        if (str == null) {
            return null;
        } else {
            char[] buffer = str.toCharArray();
            // Two hex characters make each byte; with an odd length, integer division drops the
            // last character.
            byte[] bytes = new byte[buffer.length / 2];
            for (int i = 0; i < bytes.length; i++) {
                int item = Character.digit(buffer[i * 2], 16) << 4;
                item |= Character.digit(buffer[i * 2 + 1], 16);
                // Maps 128–255 into the signed byte range; for example, "ff" gives 255, which
                // becomes -1.
                if (item > 0x7f) {
                    item = item - 256;
                }
                bytes[i] = (byte) item;
            }
            return bytes;
        }
    }

    public static String b(String encrypteddata, String key) {
        try {
            IvParameterSpec iv = new IvParameterSpec(b);
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] encrypted1 = a(encrypteddata);

            // A wrong key or bad padding throws here, and the catch returns null; the result is
            // built with the platform default charset.
            byte[] original = cipher.doFinal(encrypted1);
            String originalString = new String(original);
            return originalString;
        } catch (Exception ex) {
            return null;
        }
    }
}
