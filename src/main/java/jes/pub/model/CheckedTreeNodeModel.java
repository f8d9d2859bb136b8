/*
 * Adds a checked flag, false by default, to TreeNodeModel.
 */
package jes.pub.model;

/**
 * 带复选框的树节点
 */
public class CheckedTreeNodeModel extends TreeNodeModel {

	private boolean checked;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
