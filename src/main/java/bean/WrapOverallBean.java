/*
 * JSON response wrapper that adds a list of OverallBean entries to what BaseJsonBean holds.
 */
package bean;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.util.List;

public class WrapOverallBean extends BaseJsonBean {

    private List<OverallBean> data;

    public List<OverallBean> getData() {
        return data;
    }

    public void setData(List<OverallBean> data) {
        this.data = data;
    }

}
