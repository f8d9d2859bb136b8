/*
 * Builds institution trees for display from one read of all institutions. children groups
 * institutions by parent ID so each node can be flagged by whether anything hangs under it. Each
 * institution is then added to the TreeModel under its parent ID.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
			tree.addNode(node(i, children), i.getParentInstId());
		}
		return tree;
	}

	/** 某机构及其全部下级机构的树(不在其下的机构挂不到树上，TreeModel 不收) */
	public TreeModel makePowerInstTree(String userId, String instId) {
		List<Inst> all = instMapper.selectAll();
		Map<String, List<Inst>> children = children(all);
		TreeModel tree = new TreeModel();
		for (Inst i : all) {
			// The chosen institution is added with a null parent so it becomes the top; other
			// institutions with a blank parent are skipped.
			if (i.getInstId().equals(instId)) {
				tree.addNode(node(i, children), null);
			} else if (StringUtil.isNotBlank(i.getParentInstId())) {
				tree.addNode(node(i, children), i.getParentInstId());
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
		// The boolean is true when no institution in the list names this one as its parent.
		return new TreeNodeModel(i.getInstId(), StringUtil.idNameText(i.getInstId(), i.getInstSmpName()),
				!children.containsKey(i.getInstId()), null, null);
	}
}
