/*
 * Gson bean whose data field holds a list of ImgBean entries, added to what BaseJsonBean defines.
 */
package ui.view;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.util.List;

public class WarpImgBean extends BaseJsonBean {
    private List<ImgBean> data;

    public List<ImgBean> getData() {
        return data;
    }

    public void setData(List<ImgBean> data) {
        this.data = data;
    }
}
