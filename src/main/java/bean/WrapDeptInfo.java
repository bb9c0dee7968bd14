package bean;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.util.List;

/**
 * getDept.do response: the top departments of an organisation.
 */
public class WrapDeptInfo extends BaseJsonBean {

    private List<DeptInfo> data;

    public List<DeptInfo> getData() {
        return data;
    }
}
