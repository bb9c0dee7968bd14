package com.ralvevan.im.bean;

import bean.Group;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.util.List;

/**
 * Response envelope whose data is a list of Group (getGroupsByID.do).
 */
public class WrapGroup extends BaseJsonBean {
    private List<Group> data;

    public List<Group> getData() {
        return data;
    }
}
