/*
 * Adds the level and the two admin flags to the ssId and userId key of SsAdminKey; User reads the
 * flags.
 */
package jes.pub.entity;

/**
 * 子系统管理员（jes_ss_admin）；techAdmin、busAdmin 为 Y/N
 */
public class SsAdmin extends SsAdminKey {
	private Short adminLevel;
	/**
	 * User treats only the exact text "Y" as set, so "y", "N" or null all count as not an admin.
	 */
	private String techAdmin;
	private String busAdmin;

	public Short getAdminLevel() { return adminLevel; }
	public void setAdminLevel(Short adminLevel) { this.adminLevel = adminLevel; }
	public String getTechAdmin() { return techAdmin; }
	public void setTechAdmin(String techAdmin) { this.techAdmin = techAdmin; }
	public String getBusAdmin() { return busAdmin; }
	public void setBusAdmin(String busAdmin) { this.busAdmin = busAdmin; }
}
