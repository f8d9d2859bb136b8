/*
 * Holds one parameter of a subsystem: a value and a description under ssId plus configKey, all as
 * text.
 */
package jes.pub.entity;

/**
 * 子系统参数（jes_sub_system_config），主键 SS_ID + CONFIG_KEY
 */
public class SubSystemConfig {
	private String ssId;
	private String configKey;
	private String configValue;
	private String configDesc;

	public String getSsId() { return ssId; }
	public void setSsId(String ssId) { this.ssId = ssId; }
	public String getConfigKey() { return configKey; }
	public void setConfigKey(String configKey) { this.configKey = configKey; }
	/**
	 * Always text, so callers that need a number or a flag convert it themselves.
	 */
	public String getConfigValue() { return configValue; }
	public void setConfigValue(String configValue) { this.configValue = configValue; }
	public String getConfigDesc() { return configDesc; }
	public void setConfigDesc(String configDesc) { this.configDesc = configDesc; }
}
