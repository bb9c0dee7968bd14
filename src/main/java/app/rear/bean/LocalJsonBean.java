/*
 * Holds a read-only list of locations under a company: a status code and entries of an id string
 * and a display name. Fields are null where never filled.
 */
package app.rear.bean;

import java.util.List;

/**
 * 公司下的维修地点（getLocal）。
 */
public class LocalJsonBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
