/*
 * Holds the reply to a pending-count query: a numeric code, a message, and a single data object of
 * per-category integer counts plus a total. Field names are left as written so a name-matching
 * mapper such as Gson can fill them. There is no logic here.
 */
package app.task.bean;

/**
 * 代办数量Bean
 */

public class DaiNumBean {

    private int code;
    /**
     * A single object here, unlike the list that CorpBeanJson holds.
     */
    private DataBean data;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Every count is a primitive int, so an absent key reads as 0. The total is stored as received
     * and is not summed from the other counts.
     */
    public static class DataBean {

        private int YR_JA;
        private int YR_QS;
        private int YR_STOP;
        private int YR_TASK_ALTERATION;
        private int YR_TASK_FEEDBACK;
        private int YR_TASK_INFO;
        private int total;

        public int getYR_JA() {
            return YR_JA;
        }

        public void setYR_JA(int YR_JA) {
            this.YR_JA = YR_JA;
        }

        public int getYR_STOP() {
            return YR_STOP;
        }

        public void setYR_STOP(int YR_STOP) {
            this.YR_STOP = YR_STOP;
        }

        public int getYR_TASK_INFO() {
            return YR_TASK_INFO;
        }

        public void setYR_TASK_INFO(int YR_TASK_INFO) {
            this.YR_TASK_INFO = YR_TASK_INFO;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getYR_QS() {
            return YR_QS;
        }

        public void setYR_QS(int YR_QS) {
            this.YR_QS = YR_QS;
        }

        public int getYR_TASK_ALTERATION() {
            return YR_TASK_ALTERATION;
        }

        public void setYR_TASK_ALTERATION(int YR_TASK_ALTERATION) {
            this.YR_TASK_ALTERATION = YR_TASK_ALTERATION;
        }

        public int getYR_TASK_FEEDBACK() {
            return YR_TASK_FEEDBACK;
        }

        public void setYR_TASK_FEEDBACK(int YR_TASK_FEEDBACK) {
            this.YR_TASK_FEEDBACK = YR_TASK_FEEDBACK;
        }
    }
}
