/*
 * Links a role to a resource for an ssId. Equality is defined by four id fields, so collections
 * can find an existing grant.
 */
package jes.pub.entity;

import java.util.Objects;

/**
 * 角色资源（jes_role_resource / jes_role_resource_eyes）
 */
public class RoleResource {
	private String ssId;
	private String roleId;
	private String resId;
	private String resImpId;
	private String resImpName;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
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

	// 主键相同即为同一资源（RoleManagerController 用 contains 判断）
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The instanceof test also accepts subclasses and rejects null.
		if (!(o instanceof RoleResource)) return false;
		RoleResource r = (RoleResource) o;
		// resImpName is left out, so two records with the same ssId, roleId, resId and resImpId
		// but names "A" and "B" are equal. Objects.equals counts two nulls as equal.
		return Objects.equals(ssId, r.ssId) && Objects.equals(roleId, r.roleId)
				&& Objects.equals(resId, r.resId) && Objects.equals(resImpId, r.resImpId);
	}

	@Override
	public int hashCode() {
		// Uses exactly the fields that equals uses, so equal records hash alike, as HashSet and
		// HashMap need.
		return Objects.hash(ssId, roleId, resId, resImpId);
	}
}
