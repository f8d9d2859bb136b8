/*
 * Holds one subsystem row in which every field has a plain getter and setter, and all fields are
 * Strings except the Integer order. isGroup tests ssSubject against "GROUP" with the constant
 * first, so a null subject gives false. The test is also case-sensitive, so "group" gives false
 * too.
 */
package jes.pub.entity;

/**
 * 子系统（jes_sub_system）
 */
public class SubSystem {
	private String ssId;
	private String ssName;
	/**
	 * Inner and outer URLs are separate fields; nothing here builds one from the other.
	 */
	private String ssInnerUrl;
	private String ssOuterUrl;
	private String ssIcon;
	private String ssMenuVisible;
	/**
	 * Kept as text; the set of possible states is not fixed here.
	 */
	private String ssRunningState;
	private String ssTestUri;
	private String ssDeafultPage;
	/**
	 * Three separate admin slots rather than a list, and each may be null.
	 */
	private String ssAdmin1;
	private String ssAdmin2;
	private String ssAdmin3;
	/**
	 * Compared with "GROUP" by isGroup; any other value, including null, makes isGroup false.
	 */
	private String ssSubject;
	private String ssExt;
	private String ssDesc;
	/**
	 * A boxed Integer, so an unset order is null, and unboxing it to int throws
	 * NullPointerException.
	 */
	private Integer ssOrder;
	private String ssUrlExt;
	private String ssShowType;
	/**
	 * A datasource id held as text; no connection is held here.
	 */
	private String ssDatasourceId;

	public String getSsId() { return ssId; }
	public void setSsId(String ssId) { this.ssId = ssId; }
	public String getSsName() { return ssName; }
	public void setSsName(String ssName) { this.ssName = ssName; }
	public String getSsInnerUrl() { return ssInnerUrl; }
	public void setSsInnerUrl(String ssInnerUrl) { this.ssInnerUrl = ssInnerUrl; }
	public String getSsOuterUrl() { return ssOuterUrl; }
	public void setSsOuterUrl(String ssOuterUrl) { this.ssOuterUrl = ssOuterUrl; }
	public String getSsIcon() { return ssIcon; }
	public void setSsIcon(String ssIcon) { this.ssIcon = ssIcon; }
	public String getSsMenuVisible() { return ssMenuVisible; }
	public void setSsMenuVisible(String ssMenuVisible) { this.ssMenuVisible = ssMenuVisible; }
	public String getSsRunningState() { return ssRunningState; }
	public void setSsRunningState(String ssRunningState) { this.ssRunningState = ssRunningState; }
	public String getSsTestUri() { return ssTestUri; }
	public void setSsTestUri(String ssTestUri) { this.ssTestUri = ssTestUri; }
	public String getSsDeafultPage() { return ssDeafultPage; }
	public void setSsDeafultPage(String ssDeafultPage) { this.ssDeafultPage = ssDeafultPage; }
	public String getSsAdmin1() { return ssAdmin1; }
	public void setSsAdmin1(String ssAdmin1) { this.ssAdmin1 = ssAdmin1; }
	public String getSsAdmin2() { return ssAdmin2; }
	public void setSsAdmin2(String ssAdmin2) { this.ssAdmin2 = ssAdmin2; }
	public String getSsAdmin3() { return ssAdmin3; }
	public void setSsAdmin3(String ssAdmin3) { this.ssAdmin3 = ssAdmin3; }
	public String getSsSubject() { return ssSubject; }
	public void setSsSubject(String ssSubject) { this.ssSubject = ssSubject; }
	public String getSsExt() { return ssExt; }
	public void setSsExt(String ssExt) { this.ssExt = ssExt; }
	public String getSsDesc() { return ssDesc; }
	public void setSsDesc(String ssDesc) { this.ssDesc = ssDesc; }
	/**
	 * Returns null when unset, so sorting with Comparator.comparingInt(SubSystem::getSsOrder)
	 * throws on such a row.
	 */
	public Integer getSsOrder() { return ssOrder; }
	public void setSsOrder(Integer ssOrder) { this.ssOrder = ssOrder; }
	public String getSsUrlExt() { return ssUrlExt; }
	public void setSsUrlExt(String ssUrlExt) { this.ssUrlExt = ssUrlExt; }
	public String getSsShowType() { return ssShowType; }
	public void setSsShowType(String ssShowType) { this.ssShowType = ssShowType; }
	public String getSsDatasourceId() { return ssDatasourceId; }
	public void setSsDatasourceId(String ssDatasourceId) { this.ssDatasourceId = ssDatasourceId; }

	/** 是否集团子系统（SS_SUBJECT 为 GROUP） */
	public boolean isGroup() { return "GROUP".equals(ssSubject); }
}
