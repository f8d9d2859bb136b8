/*
 * Builds a forest of TreeNodeModel nodes added in any order. The list itself holds the roots,
 * nodes indexes every added node by id, and pending holds children whose parent has not arrived
 * yet. Each addNode call places the node as a root, under a known parent or in a pending bucket,
 * then adopts any children already waiting for it.
 */
package jes.pub.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树：列表中是根节点；addNode按上级id挂接，上级先加后加都可以，上级始终不来的节点不出现在树中
 */
public class TreeModel extends ArrayList<TreeNodeModel> {

	private static final long serialVersionUID = 1L;

	/** 已加入的节点(按id) */
	private transient Map<String, TreeNodeModel> nodes = new HashMap<String, TreeNodeModel>();
	/** 等待上级的节点(按上级id) */
	private transient Map<String, List<TreeNodeModel>> pending = new HashMap<String, List<TreeNodeModel>>();

	/**
	 * Example: adding B with parent "A" before A exists puts B in pending under "A". Adding A
	 * later with no parent makes A a root, indexes it, removes the "A" bucket and appends B to A's
	 * children. A second node with an existing id replaces the index entry, so later children
	 * attach to the newer node.
	 */
	public void addNode(TreeNodeModel node, String parentId) {
		if (parentId == null || parentId.isEmpty()) {
			add(node);
		} else if (nodes.containsKey(parentId)) {
			addChild(nodes.get(parentId), node);
		} else {
			pending.computeIfAbsent(parentId, k -> new ArrayList<TreeNodeModel>()).add(node);
		}
		nodes.put(node.getId(), node);
		List<TreeNodeModel> children = pending.remove(node.getId());
		if (children != null) {
			for (TreeNodeModel c : children) addChild(node, c);
		}
	}

	/**
	 * The child list is created only when the first child arrives, so leaf nodes keep children
	 * null and Jackson leaves the field out.
	 */
	private static void addChild(TreeNodeModel parent, TreeNodeModel child) {
		if (parent.getChildren() == null) parent.setChildren(new ArrayList<TreeNodeModel>());
		parent.getChildren().add(child);
	}
}
