package app.outdoor;

/** 下拉菜单里的一个区域。 */
public class PopwBean {
    private String menuId;
    private String name;

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
