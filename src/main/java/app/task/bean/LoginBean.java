/*
 * Exposes only getters, with no setters or constructor arguments, so its fields can be filled only
 * by code that writes private fields directly. Until then every int reads 0 and every string null.
 */
package app.task.bean;

/**
 * 任务/维护服务器登录（zsylLogin）的应答：data.token 供后续接口使用，data.id 为服务器上的用户 id。
 */
public class LoginBean {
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
        private String token;
        /**
         * An int, so a missing id reads as 0.
         */
        private int id;
        private String username;
        private String deptId;
        private String mobile;
        private String realname;

        public String getToken() {
            return token;
        }

        public int getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getDeptId() {
            return deptId;
        }

        public String getMobile() {
            return mobile;
        }

        public String getRealname() {
            return realname;
        }
    }
}
