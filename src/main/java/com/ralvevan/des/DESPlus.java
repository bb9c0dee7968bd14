package com.ralvevan.des;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB/PKCS5Padding with an 8-byte key (UTF-8, zero padded or cut); ciphertext as lowercase hex.
 */
public class DESPlus {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final SecretKeySpec key;

    public DESPlus(String strKey) {
        key = new SecretKeySpec(Arrays.copyOf(strKey.getBytes(UTF8), 8), "DES");
    }

    public String encrypt(String strIn) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(strIn.getBytes(UTF8));
        StringBuilder sb = new StringBuilder(out.length * 2);
        for (byte b : out) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public String decrypt(String strIn) throws Exception {
        if (strIn.length() % 2 != 0) {
            throw new IllegalArgumentException("hex length must be even");
        }
        byte[] in = new byte[strIn.length() / 2];
        for (int i = 0; i < in.length; i++) {
            int hi = Character.digit(strIn.charAt(i * 2), 16), lo = Character.digit(strIn.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + strIn);
            }
            in[i] = (byte) (hi << 4 | lo);
        }
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), UTF8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, key);
        return c;
    }
}
