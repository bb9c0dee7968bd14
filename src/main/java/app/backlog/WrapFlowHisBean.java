/*
 * Extends BaseJsonBean with a list of FlowHisBean records as data, null until set.
 */
package app.backlog;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.util.List;

public class WrapFlowHisBean extends BaseJsonBean {
	private List<FlowHisBean> data;

	public List<FlowHisBean> getData() {
		return data;
	}

	public void setData(List<FlowHisBean> data) {
		this.data = data;
	}
}
