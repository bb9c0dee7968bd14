package bean;

import java.io.Serializable;

/**
 * A chat group (JSON keys id, userId = owner, gName, members = comma separated ids, enabled).
 */
public class Group implements Serializable {
	private String id;
	private String userId;
	private String gName;
	private String members;
	/** Message notification switch of the group. */
	public boolean enabled;

	public Group(String id, String userId, String gName, String members, boolean enabled) {
		this.id = id;
		this.userId = userId;
		this.gName = gName;
		this.members = members;
		this.enabled = enabled;
	}

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getgName() {
		return gName;
	}

	public void setgName(String gName) {
		this.gName = gName;
	}

	public String getMembers() {
		return members;
	}
}
