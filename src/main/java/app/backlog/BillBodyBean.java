/*
 * Serializable holder for one body entry of a bill: a key string, a value string and its own list
 * of head groups, stored and returned as given.
 */
package app.backlog;

import java.io.Serializable;
import java.util.List;

public class BillBodyBean implements Serializable{
	private String billBodyPk;
	private String billBodyValue;
	/**
	 * Left null unless set; the getter returns this same list, not a copy.
	 */
	private List<BillHeadGroupBean> billHeadGroups;
	public String getBillBodyPk() {
		return billBodyPk;
	}
	public void setBillBodyPk(String billBodyPk) {
		this.billBodyPk = billBodyPk;
	}
	public String getBillBodyValue() {
		return billBodyValue;
	}
	public void setBillBodyValue(String billBodyValue) {
		this.billBodyValue = billBodyValue;
	}
	public List<BillHeadGroupBean> getBillHeadGroups() {
		return billHeadGroups;
	}
	public void setBillHeadGroups(List<BillHeadGroupBean> billHeadGroups) {
		this.billHeadGroups = billHeadGroups;
	}
	
}
