/*
 * Carries a reply with an int code, a message and one data object of four task counters. It has
 * plain accessors, and no totals or checks are computed here.
 */
package app.task.bean;

/** 任务计数：进行中、已逾期、已结案、待签收。 */
public class NumberBean {
    private int code;
    private String message;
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

    /**
     * Each counter is a primitive int, so a counter the reply never sets reads as 0 rather than
     * null. A missing count therefore cannot be told apart from a real zero.
     */
    public static class DataBean {
        private int dhb;
        private int jdyq;
        private int yja;
        private int dqs;

        public int getDhb() {
            return dhb;
        }

        public void setDhb(int dhb) {
            this.dhb = dhb;
        }

        public int getJdyq() {
            return jdyq;
        }

        public void setJdyq(int jdyq) {
            this.jdyq = jdyq;
        }

        public int getYja() {
            return yja;
        }

        public void setYja(int yja) {
            this.yja = yja;
        }

        public int getDqs() {
            return dqs;
        }

        public void setDqs(int dqs) {
            this.dqs = dqs;
        }
    }
}
