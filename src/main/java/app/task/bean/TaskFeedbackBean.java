/*
 * Holds one feedback entry: attachments and their names, a creation time, a real name, content,
 * and a list of replies. It has plain getters and setters only.
 */
package app.task.bean;

import java.util.List;

/** 一条进度汇报及其附件和回复。 */
public class TaskFeedbackBean {
    private String attachments;
    private String attachmentsName;
    private String createTime;
    private String realName;
    private String content;
    /**
     * The replies use the nested reply type from JDSHbean, not the standalone TaskReplyBean in
     * this package. Lists of the two types are not interchangeable without copying field by field.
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
