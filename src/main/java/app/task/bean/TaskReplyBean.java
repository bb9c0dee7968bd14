/*
 * Holds one reply entry as four strings: creation time, real name, content and formApp. It has
 * only accessors, with no parsing.
 */
package app.task.bean;

/** 一条回复（审核意见）。 */
public class TaskReplyBean {
    private String createTime;
    private String realName;
    private String content;
    /**
     * formApp is an unparsed string and is passed through unchanged.
     */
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
