/*
 * Row model for a role's resource permission list: a selected marker plus the resource ID and
 * name.
 */
package jes.ioc.entity.bsys;

/**
 * 更改角色权限组件
 */
public class RoleResourceConfig {
	/**
	 * A String, not a boolean, so its value is whatever the caller writes, and it is null until
	 * set.
	 */
	private String selected;
	/**
	 * 资源ID
	 */
	private String resImpId;
	/**
	 * 资源名称
	 */
	private String resImpName;
	
	
	public String getSelected() {
		return selected;
	}
	public void setSelected(String selected) {
		this.selected = selected;
	}
	public String getResImpId() {
		return resImpId;
	}
	public void setResImpId(String resImpId) {
		this.resImpId = resImpId;
	}
	public String getResImpName() {
		return resImpName;
	}
	public void setResImpName(String resImpName) {
		this.resImpName = resImpName;
	}
	
	
}
