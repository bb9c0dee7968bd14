/*
 * Serializable holder of six text fields with plain getters and setters; WrapFlowHisBean carries a
 * list of these as its data. Every field starts as null, and each setter stores any value, null
 * included. With no declared serialVersionUID, Java derives one from the class shape, so changing
 * the fields stops older serialized copies from being read.
 */
package app.backlog;

import java.io.Serializable;

public class FlowHisBean implements Serializable{
     private String userName;
     private String nodeName;
    private String appTime;
     private  String appNote;
     private  String userCode;
     private  String strCorp;
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public String getAppTime() {
		return appTime;
	}
	public void setAppTime(String appTime) {
		this.appTime = appTime;
	}
	public String getAppNote() {
		return appNote;
	}
	public void setAppNote(String appNote) {
		this.appNote = appNote;
	}
	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	public String getStrCorp() {
		return strCorp;
	}
	public void setStrCorp(String strCorp) {
		this.strCorp = strCorp;
	}
}
