/*
 * Wraps a BillInfoBean as the data of a BaseJsonBean; data starts as an empty bean rather than
 * null.
 */
package app.backlog;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.io.Serializable;

public class BillInfoWrapBean extends BaseJsonBean implements Serializable{
	private BillInfoBean data=new BillInfoBean();

	public BillInfoBean getData() {
		return data;
	}

	public void setData(BillInfoBean data) {
		this.data = data;
	}
}
