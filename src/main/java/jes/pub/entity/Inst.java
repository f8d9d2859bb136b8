/*
 * Holds one institution row as plain fields, each with a getter and a setter that store and return
 * the value unchanged. Every value is a String except the layer, and there are no checks and no
 * defaults. Links between institutions exist only as id text in parentInstId; no object references
 * are kept.
 */
package jes.pub.entity;

/**
 * 机构（jes_inst）
 */
public class Inst {
	private String instId;
	private String instName;
	private String instSmpName;
	/**
	 * Holds another institution's id as text; nothing here checks that it names an existing row.
	 */
	private String parentInstId;
	private String address;
	private String tel;
	/**
	 * A boxed Short, so an unset layer stays null instead of defaulting to 0.
	 */
	private Short instLayer;
	private String legalPersonType;
	/**
	 * Kept as text; which values count as set is decided by the code that reads it, not here.
	 */
	private String headquartersFlag;
	private String managerFlag;
	private String zip;
	private String fax;
	private String legalPersonFlag;
	private String legalPersonCode;
	private String instRegion;
	/**
	 * pbocInstCode and pbocInstCode14 are separate fields, and neither is derived from the other
	 * here.
	 */
	private String pbocInstCode;
	private String stdInstCode;
	private String instLicenceCode;
	private String pbocInstCode14;
	/**
	 * Held as text exactly as loaded; nothing here parses it.
	 */
	private String createTime;
	/**
	 * A text flag rather than a boolean, so any stored value passes through.
	 */
	private String enabled;

	public String getInstId() { return instId; }
	public void setInstId(String instId) { this.instId = instId; }
	public String getInstName() { return instName; }
	public void setInstName(String instName) { this.instName = instName; }
	public String getInstSmpName() { return instSmpName; }
	public void setInstSmpName(String instSmpName) { this.instSmpName = instSmpName; }
	public String getParentInstId() { return parentInstId; }
	public void setParentInstId(String parentInstId) { this.parentInstId = parentInstId; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	/**
	 * May return null, and unboxing it, as in short s = getInstLayer(), throws
	 * NullPointerException when the layer is unset.
	 */
	public Short getInstLayer() { return instLayer; }
	public void setInstLayer(Short instLayer) { this.instLayer = instLayer; }
	public String getLegalPersonType() { return legalPersonType; }
	public void setLegalPersonType(String legalPersonType) { this.legalPersonType = legalPersonType; }
	public String getHeadquartersFlag() { return headquartersFlag; }
	public void setHeadquartersFlag(String headquartersFlag) { this.headquartersFlag = headquartersFlag; }
	public String getManagerFlag() { return managerFlag; }
	public void setManagerFlag(String managerFlag) { this.managerFlag = managerFlag; }
	public String getZip() { return zip; }
	public void setZip(String zip) { this.zip = zip; }
	public String getFax() { return fax; }
	public void setFax(String fax) { this.fax = fax; }
	public String getLegalPersonFlag() { return legalPersonFlag; }
	public void setLegalPersonFlag(String legalPersonFlag) { this.legalPersonFlag = legalPersonFlag; }
	public String getLegalPersonCode() { return legalPersonCode; }
	public void setLegalPersonCode(String legalPersonCode) { this.legalPersonCode = legalPersonCode; }
	public String getInstRegion() { return instRegion; }
	public void setInstRegion(String instRegion) { this.instRegion = instRegion; }
	public String getPbocInstCode() { return pbocInstCode; }
	public void setPbocInstCode(String pbocInstCode) { this.pbocInstCode = pbocInstCode; }
	public String getStdInstCode() { return stdInstCode; }
	public void setStdInstCode(String stdInstCode) { this.stdInstCode = stdInstCode; }
	public String getInstLicenceCode() { return instLicenceCode; }
	public void setInstLicenceCode(String instLicenceCode) { this.instLicenceCode = instLicenceCode; }
	public String getPbocInstCode14() { return pbocInstCode14; }
	public void setPbocInstCode14(String pbocInstCode14) { this.pbocInstCode14 = pbocInstCode14; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getEnabled() { return enabled; }
	public void setEnabled(String enabled) { this.enabled = enabled; }
}
