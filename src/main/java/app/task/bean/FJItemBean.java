/*
 * Holds one attachment as a display name and a url string, both null until set.
 */
package app.task.bean;

/** 进度汇报里的一个附件。 */
public class FJItemBean {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
