package com.ralvevan.comm.bean;

/**
 * Common JSON envelope: code and msg. code is kept as text, so a numeric 200 reads as "200".
 */
public class BaseJsonBean {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
