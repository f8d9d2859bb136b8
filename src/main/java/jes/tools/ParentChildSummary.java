/*
 * Immutable holder of one parent-child relation plus two flag strings. All four values are set in
 * the constructor and never changed, and the flags are stored as given without any check.
 */
package jes.tools;

/**
 * 汇总关系：上级、下级、汇总标志、运算标志
 */
public class ParentChildSummary<P, C> {

	private final P parent;
	private final C child;
	private final String calcFlag;
	private final String operatorFlag;

	public ParentChildSummary(P parent, C child, String calcFlag, String operatorFlag) {
		this.parent = parent;
		this.child = child;
		this.calcFlag = calcFlag;
		this.operatorFlag = operatorFlag;
	}

	public P getParent() {
		return parent;
	}

	public C getChild() {
		return child;
	}

	public String getCalcFlag() {
		return calcFlag;
	}

	public String getOperatorFlag() {
		return operatorFlag;
	}
}
