/*
 * Wraps a reply whose data holds a list of candidate reviewers, each an integer ID and a display
 * name. Despite the class name, the fields only carry what comes back, with code and message
 * beside data as in the other reply beans.
 */
package app.task.bean;

import java.util.List;

/** 可选的下一步审核人。 */
public class GetConfigReq {
    private int code;
    private String message;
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

        public static class ListBean {
            /**
             * Upper-case names are kept as they are, and the accessors getID and getREALNAME
             * follow them, so renaming one side breaks the match.
             */
            private int ID;
            private String REALNAME;

            public int getID() {
                return ID;
            }

            public void setID(int ID) {
                this.ID = ID;
            }

            public String getREALNAME() {
                return REALNAME;
            }

            public void setREALNAME(String REALNAME) {
                this.REALNAME = REALNAME;
            }
        }
    }
}
