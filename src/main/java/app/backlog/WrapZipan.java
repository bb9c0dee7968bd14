/*
 * Same shape as WrapRejectNodeBean: a BaseJsonBean subclass carrying a zipaiBean list.
 */
package app.backlog;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.util.List;

public class WrapZipan extends BaseJsonBean {
	private List<zipaiBean> data;

	public List<zipaiBean> getData() {
		return data;
	}

	public void setData(List<zipaiBean> data) {
		this.data = data;
	}

}
