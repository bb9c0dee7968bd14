/*
 * Holds a read-only view of one follow-up visit record. It has a status code and a data object
 * with the record id, the requester's name, code and department, and the visit text. It also has
 * three integer yes/no flags, each paired with its detail fields.
 */
package app.rear.bean;

/**
 * 回访单（getMaintainvisit 按维修单、getMaintainvisitId 按回访单）。是否维修/更换配件/扣费：0 是，1 否。
 */
public class MaintainJsonBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String userName;
        private String userCode;
        private String department;
        /**
         * This integer flag uses 0 for yes. An unset int field also reads as 0, so a missing value
         * cannot be told apart from yes; the same holds for isChange and isPay.
         */
        private int isMaintain;
        private String reason;
        private String visitContent;
        private int isChange;
        private String changeName;
        /**
         * The part count and money are strings, so numeric use needs parsing plus a check for null
         * or non-numeric text.
         */
        private String changeCount;
        private int isPay;
        private String money;

        public int getId() {
            return id;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserCode() {
            return userCode;
        }

        public String getDepartment() {
            return department;
        }

        public int getIsMaintain() {
            return isMaintain;
        }

        public String getReason() {
            return reason;
        }

        public String getVisitContent() {
            return visitContent;
        }

        public int getIsChange() {
            return isChange;
        }

        public String getChangeName() {
            return changeName;
        }

        public String getChangeCount() {
            return changeCount;
        }

        public int getIsPay() {
            return isPay;
        }

        public String getMoney() {
            return money;
        }
    }
}
