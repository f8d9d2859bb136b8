/*
 * Holds one menu row in which each field is a plain String with a getter and setter. Menus form a
 * tree only through the parentId text; no child list is kept here.
 */
package jes.pub.entity;

/** 菜单 (jes_menu_info) */
public class MenuInfo {
	private String ssId;

	private String menuId;

	private String menuName;

	private String parentId;

	private String menuUrl;

	/**
	 * Held as text, so if menus are ever sorted by it as strings, "10" comes before "9".
	 */
	private String menuOrder;

	/**
	 * A text flag passed through unchanged; no value is checked.
	 */
	private String menuVisible;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getMenuUrl() {
		return menuUrl;
	}

	public void setMenuUrl(String menuUrl) {
		this.menuUrl = menuUrl;
	}

	public String getMenuOrder() {
		return menuOrder;
	}

	public void setMenuOrder(String menuOrder) {
		this.menuOrder = menuOrder;
	}

	public String getMenuVisible() {
		return menuVisible;
	}

	public void setMenuVisible(String menuVisible) {
		this.menuVisible = menuVisible;
	}
}
