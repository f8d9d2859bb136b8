/*
 * Holds one jes_department row for DepartmentMapper, with a plain getter and setter per column and
 * no checks, so nulls pass through unchanged.
 */
package jes.ioc.entity.sys;

/**
 * 部门（jes_department）
 */
public class Department {
	private String departId;
	private String departName;
	/**
	 * Kept as text and stored in HEADQUARTERS_ONLY as VARCHAR; no value is checked here.
	 */
	private String headquartersOnly;
	private String managerOnly;

	public String getDepartId() { return departId; }
	public void setDepartId(String departId) { this.departId = departId; }
	public String getDepartName() { return departName; }
	public void setDepartName(String departName) { this.departName = departName; }
	public String getHeadquartersOnly() { return headquartersOnly; }
	public void setHeadquartersOnly(String headquartersOnly) { this.headquartersOnly = headquartersOnly; }
	public String getManagerOnly() { return managerOnly; }
	public void setManagerOnly(String managerOnly) { this.managerOnly = managerOnly; }
}
