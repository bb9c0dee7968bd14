/*
 * Gson target for the roster reply, holding the page payload under data.
 */
package app.namelist;

import com.ralvevan.comm.bean.BaseJsonBean;

public class WrapNameListBean extends BaseJsonBean {
    private NameListBean data;

    public NameListBean getData() {
        return data;
    }

    public void setData(NameListBean data) {
        this.data = data;
    }
}
