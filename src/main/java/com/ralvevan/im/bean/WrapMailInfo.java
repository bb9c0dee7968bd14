package com.ralvevan.im.bean;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.util.List;

/**
 * Response envelope whose data is a list of MailInfo (getConfigs.do).
 */
public class WrapMailInfo extends BaseJsonBean {
    private List<MailInfo> data;

    public List<MailInfo> getData() {
        return data;
    }
}
