/*
 * One edge of a summary tree for a summary type, running from a superior to a subordinate
 * institution and carrying two flags. Equality rests on the three ids alone.
 */
package jes.pub.entity;

import java.util.Objects;

/**
 * 汇总关系（jes_summary_rela），顶层机构的上级为 'ROOT'
 */
public class SummaryRela {
	private String summaryTypeId;
	private String superiorInstId;
	private String subordinateInstId;
	private String calcFlag;
	private String operatorFlag;

	public String getSummaryTypeId() {
		return summaryTypeId;
	}

	public void setSummaryTypeId(String summaryTypeId) {
		this.summaryTypeId = summaryTypeId;
	}

	public String getSuperiorInstId() {
		return superiorInstId;
	}

	public void setSuperiorInstId(String superiorInstId) {
		this.superiorInstId = superiorInstId;
	}

	public String getSubordinateInstId() {
		return subordinateInstId;
	}

	public void setSubordinateInstId(String subordinateInstId) {
		this.subordinateInstId = subordinateInstId;
	}

	public String getCalcFlag() {
		return calcFlag;
	}

	public void setCalcFlag(String calcFlag) {
		this.calcFlag = calcFlag;
	}

	public String getOperatorFlag() {
		return operatorFlag;
	}

	public void setOperatorFlag(String operatorFlag) {
		this.operatorFlag = operatorFlag;
	}

	// 三个主键相同即为同一关系（放入 HashSet 去重）
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SummaryRela)) return false;
		// The flags are ignored, so records "T1","ROOT","A" with calcFlag "Y" and "N" are equal,
		// and a HashSet keeps only the first one added. Objects.equals counts two nulls as equal.
		SummaryRela r = (SummaryRela) o;
		return Objects.equals(summaryTypeId, r.summaryTypeId) && Objects.equals(superiorInstId, r.superiorInstId)
				&& Objects.equals(subordinateInstId, r.subordinateInstId);
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal records hash alike.
		return Objects.hash(summaryTypeId, superiorInstId, subordinateInstId);
	}
}
