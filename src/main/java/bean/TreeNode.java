package bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Node of the org and department trees (JSON keys name, children). parent and expanded are view
 * state set by the screens; level is the depth below the parentless root (root 0).
 */
public class TreeNode<T extends TreeNode<T>> implements Serializable {
	private String name;
	private List<T> children;
	private T parent;
	private boolean expanded;

	public TreeNode(List<T> children) {
		this.children = children;
	}

	public String getName() {
		return name;
	}

	/** Never null: a node read without children gets an empty list. */
	public List<T> getChildren() {
		if (children == null) {
			children = new ArrayList<T>();
		}
		return children;
	}

	public boolean isLeaf() {
		return getChildren().isEmpty();
	}

	public T getParent() {
		return parent;
	}

	public void setParent(T parent) {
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
