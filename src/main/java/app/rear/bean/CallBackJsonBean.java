/*
 * Holds a reply-list response as read-only values. It has an integer status code and a data object
 * whose list carries one entry per reply, each with the replier's real name, the reply text and
 * its creation time as a string.
 */
package app.rear.bean;

import java.util.List;

/**
 * 回访单的回复列表（getreplyList）。
 */
public class CallBackJsonBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Stays null if the data was never filled, so callers must check it before iterating.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String realName;
            private String content;
            private String createTime;

            public String getRealName() {
                return realName;
            }

            public String getContent() {
                return content;
            }

            public String getCreateTime() {
                return createTime;
            }
        }
    }
}
