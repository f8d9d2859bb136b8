/*
 * Holds a user row plus the login user's admin state, made of a list of SsAdmin records and a
 * headquarter flag. Every admin check scans that list, treats a null list as no rights and counts
 * only flags equal to "Y". isRealAdmin reduces to a technical-admin check for "BSYS".
 * encryptPassword replaces the password text in place with its hex SHA-256 digest.
 */
package jes.pub.entity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** 用户(jes_user / jes_user_eyes)，并携带登录用户的管理员权限 */
public class User {
	private String userId;
	private String userEname;
	private String userCname;
	private String instId;
	private String departId;
	private String tel;
	private String mobile;
	private String address;
	private String email;
	private String description;
	private String createTime;
	private String lastModifyDate;
	/**
	 * Holds plain text before encryptPassword runs and the 64-character hex digest after it.
	 */
	private String password;
	private String enabled;
	private String isUserLocked;
	private String isDelete;
	private String changeStatus;
	private String eyesStat;
	/** 用户的子系统管理员记录 */
	private List<SsAdmin> ssAdmins;
	/** 用户所属机构是否总行 */
	private boolean headquarter;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserEname() {
		return userEname;
	}
	public void setUserEname(String userEname) {
		this.userEname = userEname;
	}
	public String getUserCname() {
		return userCname;
	}
	public void setUserCname(String userCname) {
		this.userCname = userCname;
	}
	public String getInstId() {
		return instId;
	}
	public void setInstId(String instId) {
		this.instId = instId;
	}
	public String getDepartId() {
		return departId;
	}
	public void setDepartId(String departId) {
		this.departId = departId;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getLastModifyDate() {
		return lastModifyDate;
	}
	public void setLastModifyDate(String lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getEnabled() {
		return enabled;
	}
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
	public String getIsUserLocked() {
		return isUserLocked;
	}
	public void setIsUserLocked(String isUserLocked) {
		this.isUserLocked = isUserLocked;
	}
	public String getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}
	public String getChangeStatus() {
		return changeStatus;
	}
	public void setChangeStatus(String changeStatus) {
		this.changeStatus = changeStatus;
	}
	public String getEyesStat() {
		return eyesStat;
	}
	public void setEyesStat(String eyesStat) {
		this.eyesStat = eyesStat;
	}
	/**
	 * Returns the list itself, which may be null.
	 */
	public List<SsAdmin> getSsAdmins() {
		return ssAdmins;
	}
	public void setSsAdmins(List<SsAdmin> ssAdmins) {
		this.ssAdmins = ssAdmins;
	}
	public boolean isHeadquarter() {
		return headquarter;
	}
	public void setHeadquarter(boolean headquarter) {
		this.headquarter = headquarter;
	}

	/** 是否该子系统的业务管理员 */
	public boolean isBusAdminSs(String ssId) {
		// Builds a fresh set on each call, and a null list gives false. If a business-admin record
		// has a null ssId, isBusAdminSs(null) returns true.
		return getBusAdminSs().contains(ssId);
	}

	/** 是否该子系统的技术管理员 */
	public boolean isTechAdmin(String ssId) {
		if (ssAdmins != null) {
			for (SsAdmin a : ssAdmins) {
				// The null check keeps a record without an ssId from throwing, and a null argument
				// never matches.
				if (a.getSsId() != null && a.getSsId().equals(ssId) && "Y".equals(a.getTechAdmin())) {
					return true;
				}
			}
		}
		return false;
	}

	/** 用户为业务管理员的子系统 */
	public Set<String> getBusAdminSs() {
		// Keeps the order of ssAdmins and collapses duplicate ssIds, so records S1, S2, S1 marked
		// "Y" give [S1, S2].
		Set<String> set = new LinkedHashSet<String>();
		if (ssAdmins != null) {
			for (SsAdmin a : ssAdmins) {
				if ("Y".equals(a.getBusAdmin())) {
					set.add(a.getSsId());
				}
			}
		}
		return set;
	}

	/** 超级管理员：BSYS的技术管理员 */
	public boolean isRealAdmin() {
		// True only for a record with ssId exactly "BSYS" and techAdmin "Y"; business-admin rights
		// on BSYS do not count.
		return isTechAdmin("BSYS");
	}

	/** 密码加密：已设置的密码换成其SHA-256摘要(十六进制小写)，未设置(null或空)的不变 */
	public void encryptPassword() {
		// Null or empty passwords are left as they are. Each call hashes the current text, so
		// calling it twice hashes the digest again.
		if (password == null || password.isEmpty()) {
			return;
		}
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// %02x prints a Byte as unsigned two-digit hex, so -1 becomes "ff" and 10 becomes
				// "0a". The 32 digest bytes give 64 characters.
				sb.append(String.format("%02x", b));
			}
			password = sb.toString();
		} catch (Exception e) {
			// Wrapped as an unchecked exception so callers need not catch it; the password is left
			// unchanged when this happens.
			throw new IllegalStateException(e);
		}
	}
}
