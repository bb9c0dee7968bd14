/*
 * Models one option of the charge choice as a display name and an id string. The page that builds
 * the choice list fills both with setters; the outer class only groups the nested type.
 */
package app.rear.bean;

/**
 * 是否扣费的选项（是 0，否 1），在页面里就地生成。
 */
public class PayJsonBean {

    public static class DataBean {
        private String REPAIRNAME;
        private String REPAIRID;

        public DataBean() {
        }

        public String getREPAIRNAME() {
            return REPAIRNAME;
        }

        public void setREPAIRNAME(String REPAIRNAME) {
            this.REPAIRNAME = REPAIRNAME;
        }

        public String getREPAIRID() {
            return REPAIRID;
        }

        public void setREPAIRID(String REPAIRID) {
            this.REPAIRID = REPAIRID;
        }
    }
}
