/*
 * Holds one tree node with the fields an ExtJS tree reads: id, text, iconCls, leaf, expanded and
 * children. Because of NON_NULL, Jackson omits every null field, so an unset flag does not appear
 * in the JSON.
 */
package jes.pub.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * 树节点(ExtJS)
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TreeNodeModel {

	private String id;
	private String text;
	private String iconCls;
	/**
	 * This is a boxed Boolean so that an unset value is omitted from the JSON instead of being
	 * sent as false.
	 */
	private Boolean leaf;
	private Boolean expanded;
	/**
	 * Stays null until a child is added, for example through TreeModel.addChild, which creates the
	 * list on demand.
	 */
	private List<TreeNodeModel> children;

	public TreeNodeModel() {
	}

	/**
	 * Leaves expanded null, so the node carries no expanded flag until setExpanded is called.
	 */
	public TreeNodeModel(String id, String text, Boolean leaf, String iconCls, List<TreeNodeModel> children) {
		this.id = id;
		this.text = text;
		this.leaf = leaf;
		this.iconCls = iconCls;
		this.children = children;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public Boolean getLeaf() {
		return leaf;
	}

	public void setLeaf(Boolean leaf) {
		this.leaf = leaf;
	}

	public Boolean getExpanded() {
		return expanded;
	}

	public void setExpanded(Boolean expanded) {
		this.expanded = expanded;
	}

	public List<TreeNodeModel> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNodeModel> children) {
		this.children = children;
	}
}
