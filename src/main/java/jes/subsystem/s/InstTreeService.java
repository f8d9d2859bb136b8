package jes.subsystem.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.pub.entity.Inst;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.subsystem.dao.InstMapper;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 机构树
 */
@Service
public class InstTreeService {

	@Autowired
	private InstMapper instMapper;

	/** 全部机构的树，节点文字为 [机构号]机构简称 */
	public TreeModel makeInstTree() {
		List<Inst> all = instMapper.selectAll();
		Map<String, List<Inst>> children = children(all);
		TreeModel tree = new TreeModel();
		for (Inst i : all) {
			tree.addNode(node(i, children), StringUtil.isBlank(i.getParentInstId()) ? null : i.getParentInstId());
		}
		return tree;
	}

	/** 某机构(空时取该用户所在机构)及其全部下级机构的树 */
	public TreeModel makePowerInstTree(String userId, String instId) {
		TreeModel tree = new TreeModel();
		if (StringUtil.isBlank(instId)) {
			List<Inst> own = instMapper.selectByUserId(userId);
			if (own.isEmpty()) {
				return tree;
			}
			instId = own.get(0).getInstId();
		}
		Inst root = instMapper.selectAllInfo(instId);
		if (root == null) {
			return tree;
		}
		Map<String, List<Inst>> children = children(instMapper.selectAll());
		// 自上而下逐层加入，已加入的不再加入(防止机构数据成环)
		Set<String> added = new HashSet<String>();
		LinkedList<Inst> queue = new LinkedList<Inst>();
		queue.add(root);
		while (!queue.isEmpty()) {
			Inst i = queue.poll();
			if (!added.add(i.getInstId())) {
				continue;
			}
			tree.addNode(node(i, children), i == root ? null : i.getParentInstId());
			List<Inst> l = children.get(i.getInstId());
			if (l != null) {
				queue.addAll(l);
			}
		}
		return tree;
	}

	private static Map<String, List<Inst>> children(List<Inst> all) {
		Map<String, List<Inst>> map = new HashMap<String, List<Inst>>();
		for (Inst i : all) {
			if (StringUtil.isNotBlank(i.getParentInstId())) {
				map.computeIfAbsent(i.getParentInstId(), k -> new ArrayList<Inst>()).add(i);
			}
		}
		return map;
	}

	private static TreeNodeModel node(Inst i, Map<String, List<Inst>> children) {
		return new TreeNodeModel(i.getInstId(), StringUtil.idNameText(i.getInstId(), i.getInstSmpName()),
				!children.containsKey(i.getInstId()), null, null);
	}
}
