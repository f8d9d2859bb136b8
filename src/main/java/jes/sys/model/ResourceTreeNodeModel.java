/*
 * Tree node that adds a resource implementation id and name, as plain mutable String properties,
 * to the checkable tree node it extends.
 */
package jes.sys.model;

import jes.pub.model.CheckedTreeNodeModel;

/**
 * 资源实例树节点
 */
public class ResourceTreeNodeModel extends CheckedTreeNodeModel {

	private String resImpId;
	private String resImpName;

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
}
