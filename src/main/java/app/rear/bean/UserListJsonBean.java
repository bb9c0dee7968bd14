/*
 * Holds a read-only list of assignable staff: a status code, then a data object whose list gives
 * each person's real name and integer ID. Unlike ChangeUserBean, these entries sit one level
 * deeper, under data.list.
 */
package app.rear.bean;

import java.util.List;

/**
 * 可接单的维修人员（getXZUserList），与任务服务器 getUserlist 的列表同形：REALNAME、ID。
 */
public class UserListJsonBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String REALNAME;
            private int ID;

            public String getREALNAME() {
                return REALNAME;
            }

            public int getID() {
                return ID;
            }
        }
    }
}
