/*
 * Fetches an encrypted configuration string from a class loaded by name, then Base64-decodes and
 * AES-decrypts it into plain text for ConfigManager to parse.
 */
package com.soldaren.callshow.f;

import android.support.annotation.WorkerThread;
import android.util.Base64;

import java.lang.reflect.Method;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用于获取callshow的配置信息。
 *
 */

class CallConfigFetcher {
    private final static String tag = "ConfigNetUtil";

    /**
     * Null or empty input, and any decoding or decryption failure, give an empty string, so
     * callers only need an emptiness check.
     */
    private static String decrypt(String data) {
        if (data == null || data.length() == 0) {
            return "";
        }

        try {
            String password = buildKey();
            SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] result = cipher.doFinal(Base64.decode(data.getBytes(), Base64.DEFAULT));
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @WorkerThread
    public static String fetchCallConfig() throws Exception {
        // Calls the static no-argument getCallConfig by reflection; a missing class or method
        // throws to the caller, while a null result becomes an empty string.
        Class<?> cls = Class.forName("com.soldaren.util.q0");

        Method m = cls.getDeclaredMethod("getCallConfig");
        m.setAccessible(true);
        String config = (String) m.invoke(null);
        if (null == config) {
            return "";
        }

        return decrypt(config);
    }

    private static String buildKey() {
        return "YOUR_AES_KEY_16B";
    }

}
