/*
 * Encodes and decodes password strings with DESPlus, building a new instance from UIA_DKEY on
 * every call, so desDecode can only reverse text produced by desEncode under the same key
 * constant.
 */
package com.ralvevan.comm.adapter;

import com.ralvevan.des.DESPlus;

public class BAdapterPassword {

    /**
     * 密码密码方式
     */
    public static final String DES_MOD1 = "DES/ECB/PKCS5Padding";

    /**
     * NC的key
     */
    public static final String NC5= "NC5";
    // 加密密匙
    public static final String UIA_DKEY = "YOUR_KEY";

    /**
     * 使用NC密钥进行密码加密
     */
    public static String desEncode(String passwrod) throws Exception {
        DESPlus des = new DESPlus(UIA_DKEY);
        return des.encrypt(passwrod);
    }

    /**
     * Any exception from DESPlus reaches the caller; MailInfo.decode catches it and keeps the
     * encoded value.
     */
    public static String desDecode(String password) throws Exception {
        DESPlus des = new DESPlus(UIA_DKEY);
        return des.decrypt(password);
    }
}
