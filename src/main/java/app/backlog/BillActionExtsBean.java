/*
 * Holds seven string properties of one entry in BillInfoBean's actionExts list, each with a plain
 * getter and setter. Values are stored without checks, and a field that is never set stays null.
 */
package app.backlog;

import java.io.Serializable;

public class BillActionExtsBean implements Serializable {
	private String colcode;
	private String colname;
	private String colvalues;
	private String coldefault;
	/**
	 * Like the other fields, ismust is kept as text; any meaning given to its value is left to
	 * callers.
	 */
	private String ismust;
	private String placeholder;
	private String coltype;
	public String getColtype() {
		return coltype;
	}
	public void setColtype(String coltype) {
		this.coltype = coltype;
	}
	public String getColcode() {
		return colcode;
	}
	public void setColcode(String colcode) {
		this.colcode = colcode;
	}
	public String getColname() {
		return colname;
	}
	public void setColname(String colname) {
		this.colname = colname;
	}
	public String getColvalues() {
		return colvalues;
	}
	public void setColvalues(String colvalues) {
		this.colvalues = colvalues;
	}
	public String getColdefault() {
		return coldefault;
	}
	public void setColdefault(String coldefault) {
		this.coldefault = coldefault;
	}
	public String getIsmust() {
		return ismust;
	}
	public void setIsmust(String ismust) {
		this.ismust = ismust;
	}
	public String getPlaceholder() {
		return placeholder;
	}
	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}
	
	
}
