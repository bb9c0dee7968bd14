/*
 * Holds a reply whose data wraps a list of tags. Each tag has a string code and a string name. The
 * class has accessors only.
 */
package app.task.bean;

import java.util.List;

/** 项目标签。 */
public class XmbqBeanJson {
    private int code;
    private String message;
    /**
     * The list is reached through data.list, and both levels are null until filled.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One tag as a code/name pair. No uniqueness is enforced, so duplicate codes are kept as
         * given.
         */
        public static class ListBean {
            private String xmbqcode;
            private String xmbqname;

            public String getXmbqcode() {
                return xmbqcode;
            }

            public void setXmbqcode(String xmbqcode) {
                this.xmbqcode = xmbqcode;
            }

            public String getXmbqname() {
                return xmbqname;
            }

            public void setXmbqname(String xmbqname) {
                this.xmbqname = xmbqname;
            }
        }
    }
}
