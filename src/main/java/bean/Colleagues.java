/*
 * Serializable holder of one colleague's fields with plain accessors; CActivity fills one through
 * the setters and passes it to the profile screen as the "Colleagues" intent extra.
 */
package bean;

import java.io.Serializable;

/**
 * A person of the organisation (getPsnList.do rows, search rows); field names are the JSON keys.
 */
public class Colleagues implements Serializable {
	/**
	 * CActivity compares this value with a Friend's id to decide whether the person is already a
	 * friend.
	 */
	private String usercode;
	private String name;
	private String sex;
	private String mobile;
	private String email;
	private String orgname;
	/**
	 * orgshortname, isFriend and isSeeContacts have no setters here, so an instance built through
	 * setters, as in CActivity, leaves them null.
	 */
	private String orgshortname;
	private String deptname;
	private String gangwei;
	private String zhiwu;
	/**
	 * The getter for this field is spelled getuHeadImg, without a capital after get.
	 */
	private String uHeadImg;
	private String largeAvatar;
	private String imid;
	private String isFriend;
	private String isSeeContacts;

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public String getOrgshortname() {
		return orgshortname;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getGangwei() {
		return gangwei;
	}

	public void setGangwei(String gangwei) {
		this.gangwei = gangwei;
	}

	public void setZhiwu(String zhiwu) {
		this.zhiwu = zhiwu;
	}

	public String getuHeadImg() {
		return uHeadImg;
	}

	public void setuHeadImg(String uHeadImg) {
		this.uHeadImg = uHeadImg;
	}

	public String getLargeAvatar() {
		return largeAvatar;
	}

	public void setLargeAvatar(String largeAvatar) {
		this.largeAvatar = largeAvatar;
	}

	public String getImid() {
		return imid;
	}

	public void setImid(String imid) {
		this.imid = imid;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public String getIsSeeContacts() {
		return isSeeContacts;
	}
}
