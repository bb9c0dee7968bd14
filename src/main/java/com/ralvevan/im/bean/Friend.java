package com.ralvevan.im.bean;

import java.io.Serializable;

import root_menu.zone_view.Zone;

/**
 * An IM friend or group member (JSON keys id, uName, uHeadImg, mobile, uSex: 0 female).
 * checked is the pick state of the choose lists.
 */
public class Friend extends Zone implements Serializable {
    private String id;
    private String uName;
    private String uHeadImg;
    private String mobile;
    private int uSex;
    private boolean checked;

    public Friend() {
    }

    public String getId() {
        return id;
    }

    public String getuName() {
        return uName;
    }

    public String getuHeadImg() {
        return uHeadImg;
    }

    public void setuHeadImg(String uHeadImg) {
        this.uHeadImg = uHeadImg;
    }

    public String getMobile() {
        return mobile;
    }

    public int getuSex() {
        return uSex;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
