package bean;

import java.util.List;

/**
 * Department tree node (JSON keys pk_dept, name, psnQty, children).
 */
public class DeptInfo extends TreeNode<DeptInfo> {
	private String pk_dept;
	private String psnQty;

	public DeptInfo(List<DeptInfo> children) {
		super(children);
	}

	public String getPk_dept() {
		return pk_dept;
	}

	public String getPsnQty() {
		return psnQty;
	}
}
