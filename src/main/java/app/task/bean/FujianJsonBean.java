/*
 * Mirrors a reply in three parts: a numeric code, a message, and a nested data object that names
 * the uploaded file and where it is stored. Nothing here interprets the code value, so callers
 * decide what counts as success.
 */
package app.task.bean;

/** 上传附件的应答：文件名与地址。 */
public class FujianJsonBean {
    private int code;
    private String message;
    /**
     * Stays null until setData runs, so getData().getPath() needs a null check first.
     */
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
        private String filename;
        private String path;

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
