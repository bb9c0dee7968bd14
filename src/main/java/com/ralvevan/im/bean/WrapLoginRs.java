/*
 * Extends BaseJsonBean with a LoginRs data payload and a package-private int status.
 */
package com.ralvevan.im.bean;

import com.ralvevan.comm.bean.BaseJsonBean;

public class WrapLoginRs extends BaseJsonBean {

    int status;
    private LoginRs data;


    public LoginRs getData() {
        return data;
    }

    public void setData(LoginRs data) {
        this.data = data;
    }
}
