/*
 * Holds one summary type: its id and name, the ssId and the last change time as text. Each field
 * has a plain getter and setter.
 */
package jes.pub.entity;

/**
 * 汇总类型（jes_summary_type）
 */
public class SummaryType {
	private String summaryTypeId;
	private String summaryTypeName;
	private String ssId;
	/**
	 * Held as text; nothing here parses or updates it.
	 */
	private String lastModifyDate;

	public String getSummaryTypeId() {
		return summaryTypeId;
	}

	public void setSummaryTypeId(String summaryTypeId) {
		this.summaryTypeId = summaryTypeId;
	}

	public String getSummaryTypeName() {
		return summaryTypeName;
	}

	public void setSummaryTypeName(String summaryTypeName) {
		this.summaryTypeName = summaryTypeName;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getLastModifyDate() {
		return lastModifyDate;
	}

	public void setLastModifyDate(String lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}
}
