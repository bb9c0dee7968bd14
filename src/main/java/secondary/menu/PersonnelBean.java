/*
 * Holds one node of a menu tree: display text, link and screen settings, a child list, a parent
 * link and the expanded flag used for folding. Children come from the data, while parent links and
 * the expanded flag are set afterwards by a tree walk. getLevel and isParentCollapsed climb those
 * links toward the root.
 */
package secondary.menu;

import java.io.Serializable;
import java.util.List;

public class PersonnelBean implements Serializable{
    @Override
	public String toString() {
		// Prints only the parent's id, because printing the parent in full would print its
		// Children, which include this node, and loop without end.
		return "PersonnelBean{id='" + id + "', icon='" + icon + "', text='" + text + "', nativeHead='" + nativeHead + "', nativeName='" + nativeName + "', screenStatus='" + screenStatus + "', pid='" + pid + "', module_type='" + module_type + "', relationcode='" + relationcode
				+ "', url='" + url + "', Children=" + Children + ", isFolder=" + isFolder + ", displayType=" + displayType + ", parent=" + (parent == null ? null : parent.id) + ", isExpanded=" + isExpanded + "}";
	}
	private String id;
	private String icon;
    private String text;
    private String nativeHead;
    private String nativeName;
    private String screenStatus;
    private String pid;
    private String module_type;
    private String relationcode;
    private String url;
    /**
     * The field name matches the "Children" key of the menu maps it is converted from through
     * JSON.
     */
    private List<PersonnelBean> Children;
    /**
     * Comes from the data and can differ from isLeaf, which looks only at Children.
     */
    private boolean isFolder;
    private int displayType;
    public String getNativeHead() {
		return nativeHead;
	}
	public void setNativeHead(String nativeHead) {
		this.nativeHead = nativeHead;
	}
	public String getNativeName() {
		return nativeName;
	}
	public void setNativeName(String nativeName) {
		this.nativeName = nativeName;
	}
	public String getScreenStatus() {
		return screenStatus;
	}
	public void setScreenStatus(String screenStatus) {
		this.screenStatus = screenStatus;
	}
	public String getModule_type() {
		return module_type;
	}
	public void setModule_type(String module_type) {
		this.module_type = module_type;
	}
	public boolean isFolder() {
		return isFolder;
	}
	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}
	public int getDisplayType() {
		return displayType;
	}
	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}
	/**
	 * Null for the tree root, which is then level 0 and is left out of the list.
	 */
	private PersonnelBean parent;
    private boolean isExpanded;

    /**
     * Walks up the ancestors and returns true only when all of them are expanded; a node with no
     * parent returns true. Example: root (expanded), then A (collapsed), then B: B gives false and
     * A gives true.
     */
    public boolean isParentCollapsed(){
        if(parent==null)
            return true;
        else if(parent.isExpanded)
            return parent.isParentCollapsed();
        else return false;
    }

     /**
      * Null and empty child lists both count as a leaf.
      */
     public boolean isLeaf(){
        return((Children==null)||(Children.size()<1));
        
    }
     //获取当前树状的等级
    public int getLevel(){
        // Counts ancestors: the root is 0 and its children are 1.
        return (parent==null)?0:(parent.getLevel()+1);
    }
    public List<PersonnelBean> getChildren() {
        return Children;
    }

    public void setChildren(List<PersonnelBean> children) {
        Children = children;
    }
    /**
     * The only constructor; a tree root built from a bare child list keeps every other field null.
     */
    public PersonnelBean(List<PersonnelBean> items){
        this.Children=items;
    }

    public PersonnelBean getParent() {
        return parent;
    }

    public void setParent(PersonnelBean parent) {
        this.parent = parent;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }
    public String getRelationcode() {
		return relationcode;
	}
	public void setRelationcode(String relationcode) {
		this.relationcode = relationcode;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
  
}
