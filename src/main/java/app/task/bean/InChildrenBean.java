/*
 * Holds one child task as separate fields: its own id, the parent's id, and the strings subject,
 * code, corpName, managers and settle. Nothing links parentTaskId to a parent object.
 */
package app.task.bean;

/** 任务行里嵌套的子任务。 */
public class InChildrenBean {
    private int id;
    /**
     * An int, so an unset parent id reads as 0.
     */
    private int parentTaskId;
    private String subject;
    private String code;
    private String corpName;
    /**
     * One string, unlike the List of manager objects on InProJsonBean's task rows.
     */
    private String managers;
    private String settle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentTaskId() {
        return parentTaskId;
    }

    public void setParentTaskId(int parentTaskId) {
        this.parentTaskId = parentTaskId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public String getManagers() {
        return managers;
    }

    public void setManagers(String managers) {
        this.managers = managers;
    }

    public String getSettle() {
        return settle;
    }

    public void setSettle(String settle) {
        this.settle = settle;
    }
}
