/*
 * Holds the role ID and subsystem ID that AuthRole inherits. The no-argument constructor leaves
 * both null so that setters can fill them.
 */
package jes.ioc.entity.bsys;

public class AuthRoleKey {
    private String roleId;

    private String ssId;

    public AuthRoleKey() {
    	super();
    }
    
    /**
     * Arguments are roleId then ssId, and both are String, so a call that swaps them still
     * compiles.
     */
    public AuthRoleKey(String roleId, String ssId) {
		super();
		this.roleId = roleId;
		this.ssId = ssId;
	}

	public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }
}
