/*
 * Holds a read-only response of a status code and a list of companies, each an id string and a
 * display name. The list and its entries stay null where they were never filled.
 */
package app.rear.bean;

import java.util.List;

/**
 * 报修可选的公司（getAdminCompany）。
 */
public class CompanyJsonBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
