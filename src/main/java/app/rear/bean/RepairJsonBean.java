package app.rear.bean;

/**
 * 维修类型的选项（日常维修 1，工程类维修 2，空调维修 3），在页面里就地生成。
 */
public class RepairJsonBean {

    /**
     * REPAIRID holds the option's code as a string, so it is compared as text. REPAIRNAME is the
     * label shown to the user, and both stay null until set.
     */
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
