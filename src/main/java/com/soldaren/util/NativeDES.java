package com.soldaren.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 请求参数的DES加密（DES/ECB/PKCS5Padding，结果为Base64文本）。
 * HttpClient2.encryptParam 再对结果做URL编码后放在 q= 之后。
 */
public class NativeDES {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final byte[] KEY = "sRdYd8kQ".getBytes(StandardCharsets.US_ASCII);

    private static final boolean AVAILABLE = checkCipher();

    private static boolean checkCipher() {
        try {
            Cipher.getInstance(TRANSFORMATION);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 当前环境能否做DES加密
     */
    public static boolean isAvailable() {
        return AVAILABLE;
    }

    /**
     * 请求参数是否加密；为false时使用明文接口。
     * 开关为设置 ringdd.des（系统属性），"false" 时关闭，默认打开。
     */
    public static boolean isDesEnabled() {
        return AVAILABLE && !"false".equalsIgnoreCase(System.getProperty("ringdd.des"));
    }

    /**
     * 加密失败时返回空串
     */
    public String Encrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
