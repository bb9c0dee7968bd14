/*
 * Response wrapper that adds a list of UrgencyBean payload items to the fields inherited from
 * BaseJsonBean.
 */
package wo;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.util.List;

public class WrapUrgencyBean extends BaseJsonBean{
    private List<UrgencyBean> data;

    public List<UrgencyBean> getData() {
        return data;
    }

    public void setData(List<UrgencyBean> data) {
        this.data = data;
    }
}
