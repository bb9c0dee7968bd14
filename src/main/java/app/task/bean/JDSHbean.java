/*
 * Mirrors the reply for one progress report awaiting review. Its data holds the record's own id,
 * the taskId it belongs to, the task's text, schedule, tag and attachment fields, and the parent
 * task's subject. Like InProDepJsonBean it carries direct replies and earlier reports, and each
 * report has its own replies. Its nested TaskFeedbackBOBean.TaskReplyBean is also the element type
 * of InProDepJsonBean's report replies, so edits to that class reach both beans. Fields are stored
 * as given, with no parsing or checks.
 */
package app.task.bean;

import java.util.List;

/** 待审核的进度汇报（infoBill）：任务、汇报内容、以往汇报与回复。 */
public class JDSHbean {
    /**
     * An int that nothing here interprets; an absent code reads as 0.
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
         * id and taskId are distinct ints, and nothing here links them. Either reads 0 when
         * absent, which cannot be told apart from a real 0.
         */
        private int id;
        private int taskId;
        private String code;
        private String subject;
        private String content;
        private String managers;
        private String managersName;
        /**
         * Only the parent task's subject string is kept, not its id, so the parent cannot be
         * looked up from this object alone.
         */
        private String parentTaskSubject;
        /**
         * Schedule strings are not parsed, so any format passes through unchanged.
         */
        private String plannedStartTime;
        private String plannedEndTime;
        private String memo;
        /**
         * No bounds check; whatever int is set is returned unchanged.
         */
        private int finishRate;
        /**
         * attachments and attachmentsName are parallel single strings, and nothing splits them or
         * checks that their parts pair up.
         */
        private String attachments;
        private String attachmentsName;
        private String tags;
        private String tagsName;
        /**
         * An int, unlike JieAnBean's String createUser.
         */
        private int createUser;
        /**
         * Both lists stay null until their setters run, so loops over them need a null check.
         */
        private List<TaskReplyBOBean> taskReplyBO;
        private List<TaskFeedbackBOBean> taskFeedbackBO;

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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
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

        public String getParentTaskSubject() {
            return parentTaskSubject;
        }

        public void setParentTaskSubject(String parentTaskSubject) {
            this.parentTaskSubject = parentTaskSubject;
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

        public int getFinishRate() {
            return finishRate;
        }

        public void setFinishRate(int finishRate) {
            this.finishRate = finishRate;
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

        public int getCreateUser() {
            return createUser;
        }

        public void setCreateUser(int createUser) {
            this.createUser = createUser;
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
         * A reply on the record itself, with the same four fields as the nested TaskReplyBean but
         * a different type, so one cannot stand in for the other.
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
         * An earlier report with its own attachments pair, time, author, content and the replies
         * made to it.
         */
        public static class TaskFeedbackBOBean {
            private String attachments;
            private String attachmentsName;
            private String createTime;
            private String realName;
            private String content;
            /**
             * Declared with the nested TaskReplyBean below, which InProDepJsonBean also uses for
             * its report replies.
             */
            private List<TaskReplyBean> taskReply;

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

            public List<TaskReplyBean> getTaskReply() {
                return taskReply;
            }

            public void setTaskReply(List<TaskReplyBean> taskReply) {
                this.taskReply = taskReply;
            }

            /**
             * A shared reply type: InProDepJsonBean.DataBean.TaskFeedbackBOBean references it
             * directly, so renaming, moving or changing its fields affects that bean too.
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
}
