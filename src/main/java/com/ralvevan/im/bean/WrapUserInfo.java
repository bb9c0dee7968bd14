package com.ralvevan.im.bean;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.util.List;

/**
 * Response envelope whose data is a list of UserInfo (user detail queries).
 */
public class WrapUserInfo extends BaseJsonBean {
    private List<UserInfo> data;

    public List<UserInfo> getData() {
        return data;
    }
}
