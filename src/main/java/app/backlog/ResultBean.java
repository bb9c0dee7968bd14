/*
 * Holds a remark string and a boolean rs, each with a plain getter and setter.
 */
package app.backlog;

public class ResultBean {
   private String remark;
   private boolean  rs;
public String getRemark() {
	return remark;
}
public void setRemark(String remark) {
	this.remark = remark;
}
public boolean isRs() {
	return rs;
}
public void setRs(boolean rs) {
	this.rs = rs;
}
   
}
