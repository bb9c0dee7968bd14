/*
 * Data holder for one pending progress-report row, read by MineRadioAdapter: corpName and subject
 * form its title, senderName and finishRat its source line, createTime its time. Unset fields stay
 * 0, false or null.
 */
package app.task.adapter;

/** 待审核进度列表里的一行；select 为编辑模式下是否选中。 */
public class MyLiveList {
    private int id;
    private int formId;
    private int memberId;
    private int seq;
    private String processCode;
    private String tags;
    /**
     * Named tagsname here, where DSHbean.ListBean uses tagsName.
     */
    private String tagsname;
    private String corpName;
    /**
     * Named finishRat, where DSHbean.ListBean uses finishRate; the adapter shows it followed by a
     * percent sign, e.g. 60 as 60%.
     */
    private int finishRat;
    private String createUser;
    private String code;
    private String createTime;
    private String senderName;
    private String subject;
    /**
     * Absent from DSHbean.ListBean; in edit mode it picks the checked or unchecked icon.
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFormId() {
        return formId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getProcessCode() {
        return processCode;
    }

    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTagsname() {
        return tagsname;
    }

    public void setTagsname(String tagsname) {
        this.tagsname = tagsname;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public int getFinishRat() {
        return finishRat;
    }

    public void setFinishRat(int finishRat) {
        this.finishRat = finishRat;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
