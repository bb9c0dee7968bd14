/*
 * Holds a server reply that lists the candidate reviewers for the next step. It has an int code, a
 * message and a list of entries, each pairing an integer ID with a real name. The class has only
 * getters and setters.
 */
package app.task.bean;

import java.util.List;

/** 下一步的审核人；没有则为最后一步。 */
public class NextUserBean {
    private int code;
    private String message;
    /**
     * Stays null until setData is called or a parser fills it, so callers must check for both null
     * and an empty list.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One candidate reviewer. Its upper-case field names ID and REALNAME are kept as they stand,
     * so any name-based mapping of incoming data has to use the same spelling.
     */
    public static class DataBean {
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
