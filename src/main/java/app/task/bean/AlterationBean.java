/*
 * Holds one pending change reply: code, message and a single data record. The record pairs the
 * managers after the change with oldManagers before it, each as ids plus display names. It also
 * carries planned and actual start and end times, a reason, attachments and a list of replies. All
 * values are kept as given, with times and attachments as plain strings and no parsing.
 */
package app.task.bean;

import java.util.List;

/** 待审核的变更：原负责人与工期、变更后的。 */
public class AlterationBean {
    /**
     * Reply status; it stays 0 if never set.
     */
    private int code;
    private String message;
    /**
     * A single record here, not a list as in the list replies.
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
        private int id;
        private int taskId;
        private String code;
        private String subject;
        private String alterationType;
        /**
         * managers and managersName are separate strings, and nothing here checks that they match.
         */
        private String managers;
        private String managersName;
        /**
         * Pre-change values, paired the same way as managers and managersName.
         */
        private String oldManagers;
        private String oldManagersName;
        /**
         * An int here, while AppJsonBean and DSHbean hold createUser as a String.
         */
        private int createUser;
        /**
         * Planned and actual times are strings, kept without parsing or format checks.
         */
        private String plannedStartTime;
        private String plannedEndTime;
        private String actualStartTime;
        private String actualEndTime;
        private String reason;
        /**
         * attachments and attachmentsName are separate single strings; nothing here splits or
         * pairs them.
         */
        private String attachments;
        private String attachmentsName;
        /**
         * Null unless set; getTaskReply returns the held list itself, so edits through it change
         * this bean.
         */
        private List<TaskReplyBean> taskReply;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getTaskId() {
            return taskId;
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getAlterationType() {
            return alterationType;
        }

        public void setAlterationType(String alterationType) {
            this.alterationType = alterationType;
        }

        public String getManagers() {
            return managers;
        }

        public void setManagers(String managers) {
            this.managers = managers;
        }

        public String getManagersName() {
            return managersName;
        }

        public void setManagersName(String managersName) {
            this.managersName = managersName;
        }

        public String getOldManagers() {
            return oldManagers;
        }

        public void setOldManagers(String oldManagers) {
            this.oldManagers = oldManagers;
        }

        public String getOldManagersName() {
            return oldManagersName;
        }

        public void setOldManagersName(String oldManagersName) {
            this.oldManagersName = oldManagersName;
        }

        public int getCreateUser() {
            return createUser;
        }

        public void setCreateUser(int createUser) {
            this.createUser = createUser;
        }

        public String getPlannedStartTime() {
            return plannedStartTime;
        }

        public void setPlannedStartTime(String plannedStartTime) {
            this.plannedStartTime = plannedStartTime;
        }

        public String getPlannedEndTime() {
            return plannedEndTime;
        }

        public void setPlannedEndTime(String plannedEndTime) {
            this.plannedEndTime = plannedEndTime;
        }

        public String getActualStartTime() {
            return actualStartTime;
        }

        public void setActualStartTime(String actualStartTime) {
            this.actualStartTime = actualStartTime;
        }

        public String getActualEndTime() {
            return actualEndTime;
        }

        public void setActualEndTime(String actualEndTime) {
            this.actualEndTime = actualEndTime;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getAttachments() {
            return attachments;
        }

        public void setAttachments(String attachments) {
            this.attachments = attachments;
        }

        public String getAttachmentsName() {
            return attachmentsName;
        }

        public void setAttachmentsName(String attachmentsName) {
            this.attachmentsName = attachmentsName;
        }

        public List<TaskReplyBean> getTaskReply() {
            return taskReply;
        }

        public void setTaskReply(List<TaskReplyBean> taskReply) {
            this.taskReply = taskReply;
        }

        /**
         * One reply on the change, holding its time, author name, content and formApp as strings.
         */
        public static class TaskReplyBean {
            private String createTime;
            private String realName;
            private String content;
            private String formApp;

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getRealName() {
                return realName;
            }

            public void setRealName(String realName) {
                this.realName = realName;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getFormApp() {
                return formApp;
            }

            public void setFormApp(String formApp) {
                this.formApp = formApp;
            }
        }
    }
}
