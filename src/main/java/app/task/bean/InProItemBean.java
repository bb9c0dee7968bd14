/*
 * Keeps only a task's id, subject and code, a smaller view than the rows in InProJsonBean; id
 * reads 0 until set.
 */
package app.task.bean;

/** 任务行。 */
public class InProItemBean {
    private int id;
    private String subject;
    private String code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
}
