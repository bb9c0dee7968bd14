/*
 * Holds the reply to a company query as plain getter/setter beans: a numeric code, a message, and
 * a list of company rows. Field names are kept exactly as written, because a reflection-based
 * mapper such as Gson matches reply keys to field names, so renaming a field breaks the mapping.
 * There is no logic here, and any field the reply lacks keeps its Java default.
 */
package app.task.bean;

import java.util.List;

/**
 * 查询公司的JsonBean
 */

public class CorpBeanJson {

    /**
     * Stays 0 when the reply has no code key, since an int field defaults to 0.
     */
    private int code;
    /**
     * Stays null until setData runs or the reply carries this key, so check it before iterating.
     */
    private List<DataBean> data;
    private String message;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One company row. The upper-case field names are what the mapper matches, and the getters and
     * setters only copy values.
     */
    public static class DataBean {

        private String CODE;
        /**
         * A long rather than an int, so numeric values beyond the int range still fit.
         */
        private long CREATE_TIME;
        private int CREATE_USER;
        private String FATHERCORP;
        /**
         * A primitive int, so an absent ID reads as 0 rather than null.
         */
        private int ID;
        private String ISSEAL;
        private String MDM_CODE;
        private String NAME;
        private String TS;

        public String getCODE() {
            return CODE;
        }

        public void setCODE(String CODE) {
            this.CODE = CODE;
        }

        public int getCREATE_USER() {
            return CREATE_USER;
        }

        public void setCREATE_USER(int CREATE_USER) {
            this.CREATE_USER = CREATE_USER;
        }

        public String getMDM_CODE() {
            return MDM_CODE;
        }

        public void setMDM_CODE(String MDM_CODE) {
            this.MDM_CODE = MDM_CODE;
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public long getCREATE_TIME() {
            return CREATE_TIME;
        }

        public void setCREATE_TIME(long CREATE_TIME) {
            this.CREATE_TIME = CREATE_TIME;
        }

        public String getFATHERCORP() {
            return FATHERCORP;
        }

        public void setFATHERCORP(String FATHERCORP) {
            this.FATHERCORP = FATHERCORP;
        }

        public String getISSEAL() {
            return ISSEAL;
        }

        public void setISSEAL(String ISSEAL) {
            this.ISSEAL = ISSEAL;
        }

        public String getNAME() {
            return NAME;
        }

        public void setNAME(String NAME) {
            this.NAME = NAME;
        }

        public String getTS() {
            return TS;
        }

        public void setTS(String TS) {
            this.TS = TS;
        }
    }
}
