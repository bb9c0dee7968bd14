/*
 * Holds a bill's related link or attachment as a title and URL. Unlike the other bill beans in
 * this package, both fields have setters.
 */
package app.backlog;

import java.io.Serializable;

/**
 * 单据的关联链接或附件：标题与地址。
 */
public class BillLinkBean implements Serializable {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
