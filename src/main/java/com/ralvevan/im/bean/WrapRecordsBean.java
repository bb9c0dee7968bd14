/*
 * Extends BaseJsonBean with a RecordsBean data payload, read and written through getData and
 * setData.
 */
package com.ralvevan.im.bean;

import com.ralvevan.comm.bean.BaseJsonBean;

public class WrapRecordsBean  extends BaseJsonBean {
    private RecordsBean data;

    public RecordsBean getData() {
        return data;
    }

    public void setData(RecordsBean data) {
        this.data = data;
    }
}
