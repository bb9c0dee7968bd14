package bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Department tree node (JSON keys pk_dept, name, psnQty, children). parent and expanded are view
 * state set by the screens; level is the depth below the parentless root (root 0).
 */
public class DeptInfo implements Serializable {
	private String pk_dept;
	private String name;
	private String psnQty;
	private List<DeptInfo> children;
	private DeptInfo parent;
	private boolean expanded;

	public DeptInfo(List<DeptInfo> children) {
		this.children = children;
	}

	public String getPk_dept() {
		return pk_dept;
	}

	public String getName() {
		return name;
	}

	public String getPsnQty() {
		return psnQty;
	}

	/** Never null: a node read without children gets an empty list. */
	public List<DeptInfo> getChildren() {
		if (children == null) {
			children = new ArrayList<DeptInfo>();
		}
		return children;
	}

	public boolean isLeaf() {
		return getChildren().isEmpty();
	}

	public DeptInfo getParent() {
		return parent;
	}

	public void setParent(DeptInfo parent) {
		this.parent = parent;
	}

	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/** True when every ancestor is expanded, i.e. the node is visible in the tree. */
	public boolean isParentCollapsed() {
		return parent == null || (parent.isExpanded() && parent.isParentCollapsed());
	}
}
