/*
 * Serializable record of twenty-two string fields, each with a plain getter and setter and no
 * checks or defaults. Every field starts as null, and each setter stores whatever it gets, null
 * included. Since the class declares no serialVersionUID, Java derives one from the class shape,
 * so adding, removing or retyping a field changes it and stops data serialized before the change
 * from being read back.
 */
package app.backlog;

import java.io.Serializable;

/**
 * Description ： 实体类
 */

public class TaskBean implements Serializable {
	private String pk_task;// task主键
	private String pk_group;// task组主键
	private String pk_taskuser;// taskuser主键
	private String murl; // 移动 url地址
	/**
	 * token is stored and returned as given; nothing in this class builds or checks it.
	 */
	private String token;
	private String preUser;//指派对象(指派至)
	private String preProcess;//指派节点
	/**
	 * Held as a String rather than a boolean, so callers compare its text instead of testing it
	 * directly.
	 */
	private String isheader;//是否待办表头业务
	private String billPk;
	private String userCode;
	private String billType;
	private String billTypeName;
	private String title;
	/**
	 * sendtime is plain text; any date parsing has to happen outside this class.
	 */
	private String sendtime;
	private String senderman;
	private String senderdept;
	private String targetType;
	/**
	 * Both preview fields are plain strings, and this class sets no format for them.
	 */
	private String taskHeadPreview;
	private String taskBodyPreview;
	/**
	 * asCode and asCodeName are stored independently; setting one never updates the other.
	 */
	private String asCode;
	private String asCodeName;
	private String taskTag;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Getter names follow the field spelling, so this is getIsheader, not an is-style boolean
	 * accessor.
	 */
	public String getIsheader() {
		return isheader;
	}

	public void setIsheader(String isheader) {
		this.isheader = isheader;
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

	public String getBillTypeName() {
		return billTypeName;
	}

	public void setBillTypeName(String billTypeName) {
		this.billTypeName = billTypeName;
	}

	public String getAsCode() {
		return asCode;
	}

	public void setAsCode(String asCode) {
		this.asCode = asCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getSenderman() {
		return senderman;
	}

	public void setSenderman(String senderman) {
		this.senderman = senderman;
	}

	public String getSenderdept() {
		return senderdept;
	}

	public void setSenderdept(String senderdept) {
		this.senderdept = senderdept;
	}

	public String getTaskHeadPreview() {
		return taskHeadPreview;
	}

	public void setTaskHeadPreview(String taskHeadPreview) {
		this.taskHeadPreview = taskHeadPreview;
	}

	public String getTaskBodyPreview() {
		return taskBodyPreview;
	}

	public void setTaskBodyPreview(String taskBodyPreview) {
		this.taskBodyPreview = taskBodyPreview;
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

	public String getPk_taskuser() {
		return pk_taskuser;
	}

	public void setPk_taskuser(String pk_taskuser) {
		this.pk_taskuser = pk_taskuser;
	}

	public String getMurl() {
		return murl;
	}

	public void setMurl(String murl) {
		this.murl = murl;
	}

	public String getPreUser() {
		return preUser;
	}

	public void setPreUser(String preUser) {
		this.preUser = preUser;
	}

	public String getPreProcess() {
		return preProcess;
	}

	public void setPreProcess(String preProcess) {
		this.preProcess = preProcess;
	}

	public String getTaskTag() {
		return taskTag;
	}

	public void setTaskTag(String taskTag) {
		this.taskTag = taskTag;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public String getAsCodeName() {
		return asCodeName;
	}

	public void setAsCodeName(String asCodeName) {
		this.asCodeName = asCodeName;
	}

}
