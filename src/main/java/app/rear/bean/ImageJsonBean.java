/*
 * Holds the reply to an image upload as read-only values. It has an integer status code, a message
 * string, and a data object carrying the stored path and the file name; any of these may be null
 * if never filled.
 */
package app.rear.bean;

/**
 * 图片上传（UploadFileImage）的应答：data.path 为图片地址，data.filename 为原文件名。
 */
public class ImageJsonBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String filename;
        private String path;

        public String getFilename() {
            return filename;
        }

        public String getPath() {
            return path;
        }
    }
}
