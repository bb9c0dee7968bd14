/*
 * Holds the area reply: code and msg as strings, plus a list of DataBean entries, each a read-only
 * menuId and name pair.
 */
package app.outdoor;

import java.util.List;

/**
 * 用户负责的区域（getUserArea）：data 为区域编号 menuId 和名称 name
 */
public class OutDoorAreaBean {
    private String code;
    private String msg;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String menuId;
        private String name;

        public String getMenuId() {
            return menuId;
        }

        public String getName() {
            return name;
        }
    }
}
