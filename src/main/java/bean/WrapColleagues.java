/*
 * JSON response wrapper that adds a list of Colleagues entries to what BaseJsonBean holds.
 */
package bean;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.util.List;

public class WrapColleagues extends BaseJsonBean {

    private List<Colleagues> data;

    public List<Colleagues> getData() {
        return data;
    }

    public void setData(List<Colleagues> data) {
        this.data = data;
    }

}
