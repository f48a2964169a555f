package com.geetest.onelogin.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {

    /**
     * Encrypts text for the one-login API: AES with a key made from the SDK's name, Base64 without
     * line breaks. The same text always gives the same cipher text, so the API can match what it
     * was sent with the pre-fetch against what a signature later covers. An empty string if it
     * cannot be made.
     */
    public static String encrypt(String text) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest("onelogin-sdk".getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
