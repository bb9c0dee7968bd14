/*
 * Holds one page of a task list as read-only values. It has a status code and a data object whose
 * list holds one entry per affair. Each entry has its form type, subject, code, creation time,
 * sender name and sender id, a finish flag, and two further integer ids.
 */
package app.rear.bean;

import java.util.List;

/**
 * 维护办理列表（getXZTodoList：待办 todo / 已办 done / 已发 done2）的一页。
 */
public class DoneJsonBean {
    private int code;
    private String message;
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

        /** 一条事务：formApp 为 MAINTAIN（维修单）或 MAINTAIN_VISIT（回访单）。 */
        public static class ListBean {
            private String formApp;
            private String subject;
            /**
             * This string code belongs to the entry and is separate from the outer integer status
             * code of the response.
             */
            private String code;
            private String createTime;
            private String senderName;
            /**
             * The finish flag is kept as a string, so tests must compare text, not numbers.
             */
            private String isFinish;
            private int senderId;
            private int id;
            /**
             * formId is a separate integer from id, so take care to pick the one the next request
             * needs.
             */
            private int formId;

            public String getFormApp() {
                return formApp;
            }

            public String getSubject() {
                return subject;
            }

            public String getCode() {
                return code;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getSenderName() {
                return senderName;
            }

            public String getIsFinish() {
                return isFinish;
            }

            public int getSenderId() {
                return senderId;
            }

            public int getId() {
                return id;
            }

            public int getFormId() {
                return formId;
            }
        }
    }
}
