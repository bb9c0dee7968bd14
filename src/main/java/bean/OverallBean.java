package bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Organisation tree node (JSON keys pk_org, name, shortname, children). parent and expanded are
 * view state set by the screens; level is the depth below the parentless root (root 0).
 */
public class OverallBean implements Serializable {
	private String pk_org;
	private String name;
	private String shortname;
	private List<OverallBean> children;
	private OverallBean parent;
	private boolean expanded;

	public OverallBean(List<OverallBean> children) {
		this.children = children;
	}

	public String getPk_org() {
		return pk_org;
	}

	public String getName() {
		return name;
	}

	public String getShortname() {
		return shortname;
	}

	/** Never null: a node read without children gets an empty list. */
	public List<OverallBean> getChildren() {
		if (children == null) {
			children = new ArrayList<OverallBean>();
		}
		return children;
	}

	public boolean isLeaf() {
		return getChildren().isEmpty();
	}

	public OverallBean getParent() {
		return parent;
	}

	public void setParent(OverallBean parent) {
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
