package bean;

import java.util.List;

/**
 * Organisation tree node (JSON keys pk_org, name, shortname, children).
 */
public class OverallBean extends TreeNode<OverallBean> {
	private String pk_org;
	private String shortname;

	public OverallBean(List<OverallBean> children) {
		super(children);
	}

	public String getPk_org() {
		return pk_org;
	}

	public String getShortname() {
		return shortname;
	}
}
