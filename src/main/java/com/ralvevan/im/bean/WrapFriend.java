package com.ralvevan.im.bean;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.util.List;

/**
 * Response envelope whose data is a list of Friend (getFriends.do, group members).
 */
public class WrapFriend extends BaseJsonBean {
    private List<Friend> data;

    public List<Friend> getData() {
        return data;
    }
}
