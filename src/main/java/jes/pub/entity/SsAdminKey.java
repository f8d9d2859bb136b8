/*
 * Two-part key, ssId plus userId, which SsAdmin inherits.
 */
package jes.pub.entity;

/**
 * 子系统管理员主键（jes_ss_admin: SS_ID + USER_ID）
 */
public class SsAdminKey {
	private String ssId;
	private String userId;

	/**
	 * Leaves both parts null so they can be filled through the setters.
	 */
	public SsAdminKey() {
	}

	public SsAdminKey(String ssId, String userId) {
		this.ssId = ssId;
		this.userId = userId;
	}

	public String getSsId() { return ssId; }
	public void setSsId(String ssId) { this.ssId = ssId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
}
