/*
 * Holds one attachment as two independent strings, each null until set; no method checks, trims or
 * links them.
 */
package app.task.bean;

/**
 * 一个附件：地址与文件名。
 */
public class FujianBean {
    private String url;
    private String name;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
