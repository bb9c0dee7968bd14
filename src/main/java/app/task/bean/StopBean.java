/*
 * Holds one task record under the code/message wrapper. The record has identifiers, people,
 * planned times, tags and attachments, plus a list of reply entries. Every field is stored as
 * received, and the string fields are not parsed or cross-checked. The nested reply type is
 * declared here and has the same four fields as the standalone TaskReplyBean. The two are still
 * separate classes, and no code here converts between them.
 */
package app.task.bean;

import java.util.List;

/** 待审核的任务（中止、结案）及其回复。 */
public class StopBean {
    /**
     * The reply's int status, separate from the String code inside DataBean.
     */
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
        /**
         * id and createUser are ints that default to 0, while every other scalar field here is a
         * String that defaults to null.
         */
        private int id;
        private String code;
        private String subject;
        /**
         * managers and managersName are independent strings that are not kept in step by this
         * class.
         */
        private String managers;
        private String managersName;
        private int createUser;
        private String createTime;
        private String importantLevel;
        /**
         * The planned times are raw strings, and their order is not checked.
         */
        private String plannedStartTime;
        private String plannedEndTime;
        private String memo;
        private String superviceName;
        private String tagsName;
        /**
         * attachments and attachmentsName are parallel strings that are stored unsplit.
         */
        private String attachments;
        private String attachmentsName;
        /**
         * Stays null until set, so callers must check it before iterating. The list keeps the
         * order it was given in.
         */
        private List<TaskReplyBOBean> taskReplyBO;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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

        public int getCreateUser() {
            return createUser;
        }

        public void setCreateUser(int createUser) {
            this.createUser = createUser;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getImportantLevel() {
            return importantLevel;
        }

        public void setImportantLevel(String importantLevel) {
            this.importantLevel = importantLevel;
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

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public String getSuperviceName() {
            return superviceName;
        }

        public void setSuperviceName(String superviceName) {
            this.superviceName = superviceName;
        }

        public String getTagsName() {
            return tagsName;
        }

        public void setTagsName(String tagsName) {
            this.tagsName = tagsName;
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

        public List<TaskReplyBOBean> getTaskReplyBO() {
            return taskReplyBO;
        }

        public void setTaskReplyBO(List<TaskReplyBOBean> taskReplyBO) {
            this.taskReplyBO = taskReplyBO;
        }

        /**
         * A reply entry with a creation time, a real name, content and formApp, all strings. It
         * matches TaskReplyBean field for field but is a different type, so instances cannot be
         * passed where the other is expected.
         */
        public static class TaskReplyBOBean {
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
