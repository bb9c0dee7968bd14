/*
 * Holds a status code and a list of staff entries, each a display name and an integer user id. The
 * picker draws these names and hands back the chosen entry.
 */
package app.rear.bean;

import java.util.List;

/**
 * 可转交的维修人员（getChangeUser）。
 */
public class ChangeUserBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String USER_NAME;
        private int USER_ID;

        public String getUSER_NAME() {
            return USER_NAME;
        }

        public int getUSER_ID() {
            return USER_ID;
        }
    }
}
