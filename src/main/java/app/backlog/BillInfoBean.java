/*
 * Carries one bill between screens; ApprovalActivity reads it from an intent extra and builds its
 * history URL from asCode, billType and billPk. It holds identifying strings, bill-level head
 * groups, five body lists, each beside a name string, and a link, attachments and action
 * extensions. Accessors store and return references directly and check nothing. Serializing an
 * instance also serializes every non-null nested object, and BillBodyBean and BillActionExtsBean
 * implement Serializable for this.
 */
package app.backlog;

import java.io.Serializable;
import java.util.List;

public class BillInfoBean implements Serializable {
	private String billPk;
	private String billType;
	private String asCode;
	private String billTypeName;
	private String pk_group;
	private String pk_task;
	/**
	 * Each bodynameN sits beside billBodysN only by its suffix; nothing in this class links the
	 * two.
	 */
	private String bodyname;
	private String bodyname1;
	private String bodyname2;
	private String bodyname3;
	private String bodyname4;

	/**
	 * Head groups for the bill as a whole; each BillBodyBean also carries its own list.
	 */
	private List<BillHeadGroupBean> billHeadGroups;
	private List<BillBodyBean> billBodys;
	private List<BillBodyBean> billBodys1;
	private List<BillBodyBean> billBodys2;
	private List<BillBodyBean> billBodys3;
	private List<BillBodyBean> billBodys4;

	
	private BillLinkBean link;// 查看关联信息链接
	private List<BillLinkBean> attachments;// 查看附件信息链接
	/**
	 * Extra action fields; each entry is a BillActionExtsBean of string properties.
	 */
	private List<BillActionExtsBean> actionExts;
	/**
	 * Getters return the stored objects themselves, so changing a returned list changes this bean.
	 */
	public String getBodyname() {
		return bodyname;
	}
	public void setBodyname(String bodyname) {
		this.bodyname = bodyname;
	}
	public List<BillBodyBean> getBillBodys1() {
		return billBodys1;
	}
	public void setBillBodys1(List<BillBodyBean> billBodys1) {
		this.billBodys1 = billBodys1;
	}
	public String getBodyname1() {
		return bodyname1;
	}
	public void setBodyname1(String bodyname1) {
		this.bodyname1 = bodyname1;
	}
	public List<BillBodyBean> getBillBodys2() {
		return billBodys2;
	}
	public void setBillBodys2(List<BillBodyBean> billBodys2) {
		this.billBodys2 = billBodys2;
	}
	public String getBodyname2() {
		return bodyname2;
	}
	public void setBodyname2(String bodyname2) {
		this.bodyname2 = bodyname2;
	}
	public List<BillBodyBean> getBillBodys3() {
		return billBodys3;
	}
	public void setBillBodys3(List<BillBodyBean> billBodys3) {
		this.billBodys3 = billBodys3;
	}
	public String getBodyname3() {
		return bodyname3;
	}
	public void setBodyname3(String bodyname3) {
		this.bodyname3 = bodyname3;
	}
	public List<BillBodyBean> getBillBodys4() {
		return billBodys4;
	}
	public void setBillBodys4(List<BillBodyBean> billBodys4) {
		this.billBodys4 = billBodys4;
	}
	public String getBodyname4() {
		return bodyname4;
	}
	public void setBodyname4(String bodyname4) {
		this.bodyname4 = bodyname4;
	}
	public String getBillPk() {
		return billPk;
	}
	public void setBillPk(String billPk) {
		this.billPk = billPk;
	}
	public String getBillType() {
		return billType;
	}
	public void setBillType(String billType) {
		this.billType = billType;
	}
	public String getAsCode() {
		return asCode;
	}
	public void setAsCode(String asCode) {
		this.asCode = asCode;
	}
	public String getBillTypeName() {
		return billTypeName;
	}
	public void setBillTypeName(String billTypeName) {
		this.billTypeName = billTypeName;
	}
	public String getPk_task() {
		return pk_task;
	}
	public void setPk_task(String pk_task) {
		this.pk_task = pk_task;
	}
	public String getPk_group() {
		return pk_group;
	}
	public void setPk_group(String pk_group) {
		this.pk_group = pk_group;
	}
	public List<BillHeadGroupBean> getBillHeadGroups() {
		return billHeadGroups;
	}
	public void setBillHeadGroups(List<BillHeadGroupBean> billHeadGroups) {
		this.billHeadGroups = billHeadGroups;
	}
	public List<BillBodyBean> getBillBodys() {
		return billBodys;
	}
	public void setBillBodys(List<BillBodyBean> billBodys) {
		this.billBodys = billBodys;
	}
	public BillLinkBean getLink() {
		return link;
	}
	public void setLink(BillLinkBean link) {
		this.link = link;
	}
	public List<BillLinkBean> getAttachments() {
		return attachments;
	}
	public void setAttachments(List<BillLinkBean> attachments) {
		this.attachments = attachments;
	}
	public List<BillActionExtsBean> getActionExts() {
		return actionExts;
	}
	public void setActionExts(List<BillActionExtsBean> actionExts) {
		this.actionExts = actionExts;
	}
	
}
