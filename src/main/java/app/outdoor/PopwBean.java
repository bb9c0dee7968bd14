/*
 * A mutable area entry with a menuId and name, both with setters so rows can be filled in code.
 */
package app.outdoor;

/**
 * 区域下拉列表的一行：区域编号和名称
 */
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
