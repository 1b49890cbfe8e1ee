package altedor.in.mhomework.models;

/**
 * One entry of the school home menu: its Commons.SCHOOL_MENU_* key, label and icon.
 */
public class SchoolMenuModel {
    private String menuKey;
    private String menuName;
    private int menuIcon;

    public SchoolMenuModel(String menuKey, String menuName, int menuIcon) {
        this.menuKey = menuKey;
        this.menuName = menuName;
        this.menuIcon = menuIcon;
    }

    public String getMenuKey() {
        return menuKey;
    }

    public String getMenuName() {
        return menuName;
    }

    public int getMenuIcon() {
        return menuIcon;
    }
}
