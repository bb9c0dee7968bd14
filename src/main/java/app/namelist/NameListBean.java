/*
 * Holds one page of the roster search as shown by the getters. The NameListCell fields are
 * package-private with no accessors, so only code in app.namelist can read them.
 */
package app.namelist;

import java.util.List;

/**
 * 花名册搜索的一页结果：rows 为本页人员，total 为匹配总数。
 */
public class NameListBean {
    private List<NameListCell> rows;
    private int total;

    public List<NameListCell> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    /**
     * 一个人员：姓名、部门和人员主键（简历页按它打开）。
     */
    public static class NameListCell {
        String personname;
        String deptname;
        String pk_psndoc;
    }
}
