/*
 * Holds a read-only view of one repair order: a status code and a single data object. That object
 * carries the requester's department, name, code and phone, plus the location, company, repair
 * type, description text and attachments.
 */
package app.rear.bean;

/**
 * 维修单详情（getMaintaininfo）。type：1 日常维修，2 工程类维修，3 空调维修；attachments 为逗号分隔的图片地址。
 */
public class DetailsJsonBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String department;
        private String userName;
        private String userCode;
        private String mobile;
        private String localtion;
        private String company;
        /**
         * The type is a string, not an int, so compare it against the codes as text rather than as
         * numbers.
         */
        private String type;
        private String content;
        /**
         * This field is not split here: callers must split the string themselves and handle null
         * if the field was never filled.
         */
        private String attachments;

        public String getDepartment() {
            return department;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserCode() {
            return userCode;
        }

        public String getMobile() {
            return mobile;
        }

        public String getLocaltion() {
            return localtion;
        }

        public String getCompany() {
            return company;
        }

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getAttachments() {
            return attachments;
        }
    }
}
