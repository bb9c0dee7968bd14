package com.ralvevan.des;

/**
 * Static shortcuts over DESPlus (same algorithm and hex form).
 */
public class DES {

    public static String encryptDES(String text, String key) throws Exception {
        return new DESPlus(key).encrypt(text);
    }

    public static String decryptDES(String text, String key) throws Exception {
        return new DESPlus(key).decrypt(text);
    }
}
