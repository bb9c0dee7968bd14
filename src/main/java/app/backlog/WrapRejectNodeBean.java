/*
 * Reply shape RejectActivity parses with Gson; a null or empty data list closes that screen.
 */
package app.backlog;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.util.List;

public class WrapRejectNodeBean extends BaseJsonBean {
	private List<zipaiBean> data;

	public List<zipaiBean> getData() {
		return data;
	}

	public void setData(List<zipaiBean> data) {
		this.data = data;
	}
	
}
