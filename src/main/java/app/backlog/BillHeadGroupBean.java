/*
 * Groups a bill's header fields under a group name. The list of BillHeadBean entries is returned
 * as stored, not copied.
 */
package app.backlog;

import java.io.Serializable;
import java.util.List;

/**
 * 单据表头的一组字段。
 */
public class BillHeadGroupBean implements Serializable {
    private String groupName;
    private List<BillHeadBean> billHeads;

    public String getGroupName() {
        return groupName;
    }

    public List<BillHeadBean> getBillHeads() {
        return billHeads;
    }
}
