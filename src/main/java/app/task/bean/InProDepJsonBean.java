/*
 * Mirrors the detail reply for one task: code and message on top, and a data object with the
 * task's text, schedule strings, tag and attachment fields, creator id and completion rate. Two
 * lists hang off data: direct replies (TaskReplyBOBean) and progress reports (TaskFeedbackBOBean),
 * and each report carries its own list of replies. The reply type inside a report is borrowed from
 * JDSHbean rather than declared here, so both beans share that one class. Values are held as set;
 * nothing parses times, splits ids or computes rates.
 */
package app.task.bean;

import java.util.List;

/** 任务详情（getDetails）：任务、回复、进度汇报。 */
public class InProDepJsonBean {
    /**
     * An int with no value treated specially here; an absent code reads as 0.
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

    /**
     * Fields come in parallel pairs such as managers and managersName, tags and tagsName,
     * attachments and attachmentsName. Each is one string, and nothing here checks that the two
     * halves line up.
     */
    public static class DataBean {
        /**
         * An int, so an absent id reads as 0, the same as a real 0.
         */
        private int id;
        private String code;
        private String subject;
        private String content;
        private String importantLevel;
        private String managers;
        private String managersName;
        /**
         * Planned start and end are plain strings with no date parsing or ordering check, so an
         * end before a start is stored as is.
         */
        private String plannedStartTime;
        private String plannedEndTime;
        /**
         * updateCycle, updateCycleData and updateCycleTime are three separate strings that this
         * class neither combines nor validates.
         */
        private String updateCycle;
        private String updateCycleData;
        private String updateCycleTime;
        private String memo;
        /**
         * The field name tagRearmk is matched by getTagRearmk and setTagRearmk; all three must
         * keep the same spelling.
         */
        private String tagRearmk;
        private String tags;
        private String tagsName;
        private String attachments;
        private String attachmentsName;
        /**
         * createUser is an int here, while JieAnBean stores its createUser as a String.
         */
        private int createUser;
        /**
         * No range check; whatever int is set comes back unchanged, and 0 when unset.
         */
        private int finishRate;
        /**
         * Both lists are null, not empty, until their setters run, so loops over them need a null
         * check.
         */
        private List<TaskReplyBOBean> taskReplyBO;
        private List<TaskFeedbackBOBean> taskFeedbackBO;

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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImportantLevel() {
            return importantLevel;
        }

        public void setImportantLevel(String importantLevel) {
            this.importantLevel = importantLevel;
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

        public String getUpdateCycle() {
            return updateCycle;
        }

        public void setUpdateCycle(String updateCycle) {
            this.updateCycle = updateCycle;
        }

        public String getUpdateCycleData() {
            return updateCycleData;
        }

        public void setUpdateCycleData(String updateCycleData) {
            this.updateCycleData = updateCycleData;
        }

        public String getUpdateCycleTime() {
            return updateCycleTime;
        }

        public void setUpdateCycleTime(String updateCycleTime) {
            this.updateCycleTime = updateCycleTime;
        }

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public String getTagRearmk() {
            return tagRearmk;
        }

        public void setTagRearmk(String tagRearmk) {
            this.tagRearmk = tagRearmk;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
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

        public int getCreateUser() {
            return createUser;
        }

        public void setCreateUser(int createUser) {
            this.createUser = createUser;
        }

        public int getFinishRate() {
            return finishRate;
        }

        public void setFinishRate(int finishRate) {
            this.finishRate = finishRate;
        }

        public List<TaskReplyBOBean> getTaskReplyBO() {
            return taskReplyBO;
        }

        public void setTaskReplyBO(List<TaskReplyBOBean> taskReplyBO) {
            this.taskReplyBO = taskReplyBO;
        }

        public List<TaskFeedbackBOBean> getTaskFeedbackBO() {
            return taskFeedbackBO;
        }

        public void setTaskFeedbackBO(List<TaskFeedbackBOBean> taskFeedbackBO) {
            this.taskFeedbackBO = taskFeedbackBO;
        }

        /**
         * A reply attached directly to the task, with time, author name, content and formApp, all
         * strings.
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

        /**
         * A progress report with its own attachment pair, time, author and content, plus the
         * replies made to that report.
         */
        public static class TaskFeedbackBOBean {
            private String attachments;
            private String attachmentsName;
            private String createTime;
            private String realName;
            private String content;
            /**
             * The element type is JDSHbean's nested TaskReplyBean, so a change to that class also
             * changes what this list holds. Its fields match this file's TaskReplyBOBean, but the
             * two types are distinct and not assignable to each other.
             */
            private List<JDSHbean.DataBean.TaskFeedbackBOBean.TaskReplyBean> taskReply;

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

            public List<JDSHbean.DataBean.TaskFeedbackBOBean.TaskReplyBean> getTaskReply() {
                return taskReply;
            }

            public void setTaskReply(List<JDSHbean.DataBean.TaskFeedbackBOBean.TaskReplyBean> taskReply) {
                this.taskReply = taskReply;
            }
        }
    }
}
