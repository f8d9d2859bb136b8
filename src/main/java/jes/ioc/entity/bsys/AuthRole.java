/*
 * Role entity that adds a name, a headquarters flag, an enabled flag and a description to the
 * roleId/ssId pair inherited from AuthRoleKey.
 */
package jes.ioc.entity.bsys;

public class AuthRole extends AuthRoleKey {
	
	private String roleName;
    /**
     * Both flags are plain strings that are neither parsed nor checked here, so callers compare
     * them as text.
     */
    private String headquartersFlag;
    private String enabled;
    private String roleDesc;

    public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	
	public String getHeadquartersFlag() {
		return headquartersFlag;
	}
	public void setHeadquartersFlag(String headquartersFlag) {
		this.headquartersFlag = headquartersFlag;
	}
	public String getEnabled() {
		return enabled;
	}
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
	public String getRoleDesc() {
		return roleDesc;
	}
	public void setRoleDesc(String roleDesc) {
		this.roleDesc = roleDesc;
	}
		
}
