/*
 * Serves the summary-relation admin pages and their AJAX endpoints. It renders two page scripts
 * from templates, builds institution trees and lists the subsystems the current user may
 * administer. It also creates, lists and deletes summary types and the relations between superior
 * and subordinate institutions. Writes go through SummaryRelationService or straight to
 * SummaryRelaMapper. A full save or a type removal clears the cached entry keyed
 * "INST_SUMMARY_LIST", a tab and the type id, so later reads through
 * selectAllNodesBySummaryTypeIdByCache rebuild it. Relations without a superior are stored under
 * the parent "ROOT", which getTreeNodes turns back into top-level nodes.
 */
package jes.ioc.web.c.bsys;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.ioc.s.bsys.SummaryRelationService;
import jes.pub.entity.Inst;
import jes.pub.entity.SubSystem;
import jes.pub.entity.SummaryRela;
import jes.pub.entity.SummaryType;
import jes.pub.model.CheckedTreeNodeModel;
import jes.pub.model.ResultMsg;
import jes.pub.model.SummaryTreeNodeMode;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.SysSpringJdbcDAO;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.SubSystemService;
import jes.subsystem.s.UserService;
import jes.tools.ParentChildSummary;
import jes.utils.DateUtil;
import jes.utils.MapUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SummaryRelationController {
	
	private static final Logger logger = Logger
			.getLogger(SummaryRelationController.class);
	@Autowired
	private UserService userService;
	@Autowired
	private SummaryRelationService relationService;
	@Autowired
	private SummaryRelaMapper summaryRelaMapper;
	@Autowired
	private SubSystemService subSystemService;
	@Autowired
	private InstMapper instMapper;
	@Autowired
	private SysSpringJdbcDAO sysSpringJdbcDAO;
	
	/**
	 * Merges the template with the same model map it is given and puts the resulting script into
	 * jsContent for the "nojsp4jsDownload" view, so anything placed in the map beforehand is
	 * visible to the template.
	 */
	@RequestMapping(value = "summaryRelation.do", params = {"f=BSYS.0205"})
	public String viewSummaryRelationPage(ModelMap map) {
		map.put("jsContent", TextTemplateUtil.mergingByClassPath(
				"vm/bsys/summaryRelation.vm", map));
		return "nojsp4jsDownload";
	}

	@RequestMapping(value = "summaryRelation2.do", params = {"f=BSYS.0205"})
	public String viewSummaryRelationPage2(ModelMap map) {
		map.put("jsContent", TextTemplateUtil.mergingByClassPath(
				"vm/bsys/summaryRelation2.vm", map));
		return "nojsp4jsDownload";
	}
	
	/** 获取机构树 */
	@ResponseBody
	@RequestMapping(value = "getCheckInstTree.ajax", params = { "f=BSYS.0205.getCheckInstTree" })
	public Iterable<TreeNodeModel> getCheckInstTree() {
		// Every institution becomes a checkable node; institutions with an empty parent id get the
		// empty-star icon, all others the full-star icon.
		List<Inst> instList = userService.getInstTree();
		TreeModel tModel = new TreeModel();
		for (Inst inst : instList) {
			CheckedTreeNodeModel treeNodeModel = new CheckedTreeNodeModel();
			treeNodeModel.setId(inst.getInstId());
			treeNodeModel.setText(StringUtil.idNameText(inst.getInstId(),
					inst.getInstSmpName()));
			String parentId = inst.getParentInstId();
			if (StringUtil.isEmpty(parentId)) {
				treeNodeModel.setIconCls("star-empty-icon");
			} else {
				treeNodeModel.setIconCls("star-full-icon");
			}
			tModel.addNode(treeNodeModel, parentId);
		}
		return tModel;
	}
	
	//获取系统
    @RequestMapping(value = "getSysData.ajax", params = { "f=BSYS.0205.getSysData" })
    @ResponseBody
    public List<HashMap<String, Object>> getSysData(){
        List<SubSystem> listSs = subSystemService.getMenuList();
        List<HashMap<String, Object>> result = new LinkedList<HashMap<String, Object>>();
        for (SubSystem ss : listSs) {
        	// A subsystem is offered when the user is a business admin of it or is a real admin;
        	// subsystems whose subject is "GROUP" are left out in either case.
        	if (LoginManager.getLogin().getUser().getBusAdminSs()
					.contains(ss.getSsId())
					|| LoginManager.getLogin().getUser().isRealAdmin()) {
				if (!"GROUP".equals(ss.getSsSubject())) {
					HashMap<String, Object> m = new HashMap<String, Object>();
		            m.put("ssId", ss.getSsId());
		            m.put("ssName", ss.getSsName());
		            result.add(m);
				}
        	}
        }
        return result;
    }
	
	//新增汇总类型
    @RequestMapping(value = "addSummaryType.ajax", params = { "f=BSYS.0205.addSummaryType" })
    @ResponseBody
	public ResultMsg addSummaryType(@RequestParam("ssId") String ssId,
			@RequestParam("summaryTypeId") String summaryTypeId,
			@RequestParam("summaryTypeName") String summaryTypeName) {
		try {
			// The id is checked before the name, and the first clash returns a failure message
			// without inserting anything; a non-empty lookup result means the value is already
			// taken.
			if (!StringUtil.isEmpty(relationService
					.selectByPrimaryKey(summaryTypeId))) {
				return new ResultMsg(false, MessagesSupport.getMessage(
						"jes.web.c.sys.SummaryRelationController.hzbhcz",
						null, "汇总类型编号已存在", null));
			}
			if (!StringUtil.isEmpty(relationService
					.selectBySummaryTypeName(summaryTypeName))) {
				return new ResultMsg(false, MessagesSupport.getMessage(
						"jes.web.c.sys.SummaryRelationController.hzmccz",
						null, "汇总类型名称已存在", null));
			}
			SummaryType summaryType = new SummaryType();
			summaryType.setSsId(ssId);
			summaryType.setSummaryTypeId(summaryTypeId);
			summaryType.setSummaryTypeName(summaryTypeName);
			summaryType.setLastModifyDate(DateUtil.getNowTime());
			// The service's return is treated as an affected-row count, so only a value above zero
			// reports success.
			int result = relationService.addSummaryType(summaryType);
			if (result > 0) {
				return new ResultMsg(true, MessagesSupport.getMessage(
						"jes.web.c.sys.SummaryRelationController.tjcg",
						null, "添加成功", null));
			} else {
				return new ResultMsg(false, MessagesSupport.getMessage(
						"jes.web.c.sys.SummaryRelationController.tjsb",
						null, "添加失败", null));
			}
		} catch (Exception e) {
			// Any exception is logged and turned into a failure message instead of propagating to
			// the caller.
			logger.error("新增汇总类型出现异常", e);
			return new ResultMsg(false, MessagesSupport.getMessage(
					"jes.web.c.sys.SummaryRelationController.xzhz",
					null, "新增汇总类型出现异常，请查看日志信息", null));
		}

	}
	
	@RequestMapping(value = "addSummaryRela.ajax", params = { "f=BSYS.0205.addSummaryRela" })
    @ResponseBody
    @Transactional
	public Object addSummaryRela(@RequestParam("summaryTypeId") String summaryTypeId,
			@RequestParam("summaryTypeInfo") String summaryTypeInfo){
		Map<String,String> map = new HashMap<String,String>();
		// An unknown type id returns a message without touching any relation rows.
		if (relationService.selectByPrimaryKey(summaryTypeId) == null) {
			map.put("success", MessagesSupport.getMessage(
					"jes.web.c.sys.SummaryRelationController.hzwzj", null, "此汇总类型未增加", null));
			return map;
		}
		try {
			// Existing relations of the type are deleted first so the submitted list replaces them
			// entirely; because this runs in the method's transaction, a later rollback-only mark
			// undoes the delete as well.
			relationService.removeSummaryRela(summaryTypeId);
			Set<SummaryRela> summaryRelas = new HashSet<SummaryRela>();
			// summaryTypeInfo is a JSON array of objects, each copied onto a SummaryRela by
			// MapUtil.toJavaBean using keys such as "SUPERIORINSTID".
			List<LinkedHashMap<String, String>> listFromjson = StringUtil.listFromjson(summaryTypeInfo);
			for (LinkedHashMap<String, String> hashMap : listFromjson) {
				SummaryRela summaryRela = new SummaryRela();
				MapUtil.toJavaBean(summaryRela, hashMap);
				// A blank superior is stored as "ROOT", e.g. {"SUPERIORINSTID":""} becomes a child
				// of ROOT and later shows as a top-level tree node.
				if (StringUtil.isBlank(hashMap.get("SUPERIORINSTID"))) {
					summaryRela.setSuperiorInstId("ROOT");
				}
				summaryRelas.add(summaryRela);
			}
			if(summaryRelas.size()>0){
				for (SummaryRela summaryRela : summaryRelas) {
					int result = relationService.addSummaryRela(summaryRela);
					if (result>0) {
					} else {
						// One failed insert marks the whole transaction for rollback, discarding
						// the earlier delete and inserts before the failure is reported.
						TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
						map.put("success", MessagesSupport.getMessage(
								"jes.web.c.sys.SummaryRelationController.tjsb", null, "添加失败", null));
						return map;
					}
				}
			}else{
				// An empty list is also rolled back, so saving nothing cannot wipe out a type's
				// existing relations.
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
				map.put("success", MessagesSupport.getMessage(
						"jes.web.c.sys.SummaryRelationController.qtjhz", null, "请添加汇总", null));
				return map;
			}
			// The cache is cleared only after every insert succeeded, so readers never rebuild it
			// from a half-written set.
			Login.clearBCache("INST_SUMMARY_LIST" + "\t" + summaryTypeId);
			map.put("success", MessagesSupport.getMessage(
					"jes.web.c.sys.SummaryRelationController.bccg", null, "保存成功", null));
			return map;
		} catch (Exception e) {
			// On an exception the transaction is rolled back and the cause's text, or the
			// exception's own text when there is no cause, is returned under the same "success"
			// key used for success messages.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			String errStr = e.getCause() != null ? e.getCause().toString() : e.toString();
			map.put("success", errStr);
			return map;
		}
	}
	 //获取汇总类型
    @RequestMapping(value = "getSummaryTypes.ajax", params = { "f=BSYS.0205.getSummaryTypes" })
    @ResponseBody
    public Object getSummaryTypes(){
        return relationService.getSummaryTypes();
    }
    
    //获取汇总关系目录树节点
    @RequestMapping(value = "getTreeNodes.ajax", params = { "f=BSYS.0205.getTreeNodes" })
    @ResponseBody
    public TreeModel getTreeNodes(@RequestParam("summaryTypeId") String summaryTypeId){
    	// Parent/child pairs come from the cached relation list and names come from the cached
    	// bank map, so this read issues no direct relation query here.
    	List<ParentChildSummary<String,String>> summaryRelas = relationService.selectAllNodesBySummaryTypeIdByCache(summaryTypeId);
        Map<String, Inst> bankMap = Login.getCachedBank(instMapper);
    	TreeModel result = new TreeModel();
        for (ParentChildSummary<String,String> sr : summaryRelas) {
        	// The pair whose child is "ROOT" is skipped, and pairs whose parent is "ROOT" are
        	// added as root nodes.
        	if(!"ROOT".equals(sr.getChild())){
        	SummaryTreeNodeMode node = new SummaryTreeNodeMode();
        	String childId = sr.getChild();
        	node.setId(childId);
        	node.setOwnId(childId);
        	Inst inst = bankMap.get(childId);
        	// The label is the id in brackets followed by the short name, e.g. child "001" named
        	// "HQ" gives "[001]HQ"; an id missing from the bank map gives just "[001]".
        	node.setText("["+childId+"]"+(inst == null ? "" : inst.getInstSmpName()));
        	node.setIconCls("star-full-icon");
        	node.setCalcFlag(sr.getCalcFlag());
        	node.setOperatorFlag(sr.getOperatorFlag());
            if("ROOT".equals(sr.getParent())){
            	 result.addNode(node, null);
            	}else{
            		result.addNode(node, sr.getParent());
            }
        	}
        }
        return result;
    }
    
    @RequestMapping(value = "removeSummary.ajax", params = { "f=BSYS.0205.remove" })
    @ResponseBody
    public Object removeSummary(@RequestParam("summaryTypeId") String summaryTypeId){
   	 // Removal is refused while any task template still references this summary type.
   	 if(checkSummaryInTaskTemplate(summaryTypeId)){
   		 return MessagesSupport.getMessage(
					"jes.web.c.sys.SummaryRelationController.bnsc", null, "该汇总关系在任务模版中，不能删除", null)+"！";
   	 }
   	 int typeResult = relationService.removeSummaryType(summaryTypeId);
   	 int relaResult = relationService.removeSummaryRela(summaryTypeId);
   	 // Zero deleted rows still counts as success; only a negative count from either removal
   	 // reports failure.
   	 if(typeResult>=0&&relaResult>=0){
   		Login.clearBCache("INST_SUMMARY_LIST" + "\t" + summaryTypeId);
   		 return MessagesSupport.getMessage(
					"jes.web.c.sys.SummaryRelationController.sccg", null, "删除成功", null);
        } else {
        	return MessagesSupport.getMessage(
					"jes.web.c.sys.SummaryRelationController.scsb", null, "删除失败", null);
        }
   }
    //页面删除上级机构
    @RequestMapping(value = "removeSupNode.ajax", params = { "f=BSYS.0205.removeSupNode" })
    @ResponseBody
    public Object removeSupNode(@RequestParam("summaryTypeId") String summaryTypeId,
    		@RequestParam("supInstId") String supInstId){
    	try {
    		// Removes the type's relations under the given superior institution and reports
    		// success unless the mapper throws.
    		summaryRelaMapper.deleteBySupInstId(summaryTypeId, supInstId);
        	return MessagesSupport.getMessage(
   					"jes.web.c.sys.SummaryRelationController.scsj", null, "删除上级机构成功", null);
        }catch(Exception e){
        	logger.error("删除上级机异常",e);
        	return MessagesSupport.getMessage(
   					"jes.web.c.sys.SummaryRelationController.scsjyc", null, "删除上级机构异常，请查看日志信息", null);
        }
    }
    
    //页面删除下级机构
    @RequestMapping(value = "removeSubNode.ajax", params = { "f=BSYS.0205.removeSubNode" })
    @ResponseBody
    public Object removeSubNode(@RequestParam("summaryTypeId") String summaryTypeId,
    		@RequestParam("supInstId") String supInstId,
    		@RequestParam("subInstId") String subInstId){
    	try {
    		summaryRelaMapper.deleteBySubInstId(summaryTypeId, supInstId,subInstId);
        	return MessagesSupport.getMessage(
   					"jes.web.c.sys.SummaryRelationController.scxj", null, "删除下级机构成功", null);
        }catch(Exception e){
        	logger.error("删除下级机异常",e);
        	return MessagesSupport.getMessage(
   					"jes.web.c.sys.SummaryRelationController.scxjyc", null, "删除下级机构异常，请查看日志信息", null);
        }
    }
    
    /**判断汇总关系是否在任务模版中引用*/
    private boolean checkSummaryInTaskTemplate(String summaryTypeId){
    	// True when at least one task template row carries this summary type id.
    	String sql = "select * from beehive_task_template t where t.summary_type_id = ?";
    	List<Map<String, Object>> queryForList = sysSpringJdbcDAO.getJdbcTemplate().queryForList(sql,new Object[]{summaryTypeId});
    	return queryForList.size()>0 ? true : false;
    }
    
    /** 获取上级机构树 */
	@ResponseBody
	@RequestMapping(value = "getSupInsts.ajax", params = {"f=BSYS.0205.getSupInsts" })
	public TreeModel getSupInsts(@RequestParam(value = "summaryTypeId",required=false) String summaryTypeId,
			@RequestParam(value = "supNodes",required=false) List<String> supNodes) {
		// The visible set is the union of superiors already stored for the type and those the
		// client passes in supNodes; either source may be absent.
		List<String> nodes = summaryRelaMapper.getSupNodes(summaryTypeId);
		Set<String> allNodes = new HashSet<String>();
		if (!StringUtil.isEmpty(nodes)) {
			allNodes.addAll(nodes);
		}
		if (!StringUtil.isEmpty(supNodes)) {
			allNodes.addAll(supNodes);
		}

		List<Inst> instList = userService.getInstTree();
		TreeModel tModel = new TreeModel();
		for (Inst inst : instList) {
			TreeNodeModel treeNodeModel = new TreeNodeModel();
			// Only institutions in the union become nodes; all others are skipped.
			if (allNodes.contains(inst.getInstId())) {
				treeNodeModel.setId(inst.getInstId());
				treeNodeModel.setText(StringUtil.idNameText(inst.getInstId(),
						inst.getInstSmpName()));
				treeNodeModel.setExpanded(true);
				String parentId = inst.getParentInstId();
				if (StringUtil.isEmpty(parentId)) {
					treeNodeModel.setIconCls("star-empty-icon");
				} else {
					treeNodeModel.setIconCls("star-full-icon");
				}
				 // A node is attached to its parent only when the parent is also in the union,
				 // otherwise it becomes a root; e.g. branch B under head office H shows at top
				 // level when H is not in the set.
				 tModel.addNode(treeNodeModel, allNodes.contains(parentId)?parentId:null);
			}
		}
		return tModel;
	}
	
	/** 保存尚不存在的下级机构关系 */
	@ResponseBody
    @RequestMapping(value = "saveSubNodes.ajax", params = {"f=BSYS.0205.saveSubNodes" })
    public String saveSubNodes(@RequestBody List<SummaryRela> summaryRelas){
		try {
			for (SummaryRela rela : summaryRelas) {
                // Only relations whose primary-key lookup comes back empty are inserted, so
                // resubmitting the same list leaves existing rows alone.
                if (StringUtil.isEmpty(summaryRelaMapper.selectByPrimaryKey(rela))) {
                    relationService.addSummaryRela(rela);
                }
			}
			return MessagesSupport.getMessage(
   					"jes.web.c.sys.SummaryRelationController.bcjd", null, "保存下级节点成功", null);
		}catch(Exception e){
			logger.error("保存下级节点异常",e);
        	return MessagesSupport.getMessage(
   					"jes.web.c.sys.SummaryRelationController.bcjdyc", null, "保存下级节点异常，请查看日志信息", null);
        }
    }
	
	/** 获取下级机构  */
	@ResponseBody
	@RequestMapping(value = "getSubInsts.ajax", params = {"f=BSYS.0205.getSubInsts" })
	public List<SummaryRela> getSubInsts(@RequestParam("summaryTypeId") String summaryTypeId,
			@RequestParam("superiorInstId") String superiorInstId) {
		// Returns the type's relations under the given superior exactly as the mapper yields them.
		return summaryRelaMapper.getSummaryLower(summaryTypeId, superiorInstId);
	}
	
    @RequestMapping(value = "selectInvalidSummary.ajax", params = {"f=BSYS.0205" })
	@ResponseBody
	public List<SummaryRela> selectInvalidSummary(){
		// Lists the relations the service deems invalid; deleteInvalidSummary accepts such a list
		// back.
		return relationService.selectInvalidSummary();
	}
    
    /** 删除无效汇总关系 */
    @ResponseBody
	@RequestMapping(value = "deleteInvalidSummary.ajax",params = {"f=BSYS.0205"})
	public String deleteInvalidSummary(@RequestBody List<SummaryRela> summaryRelas){
    	// A count above zero reports success with a hint to refresh the cache; zero deleted rows
    	// is reported as failure.
    	int result  = relationService.deleteInvalid(summaryRelas);
    	return result > 0 ? (MessagesSupport.getMessage(
					"jes.web.c.sys.SummaryRelationController.sxhc", null, "删除成功,请刷新缓存", null)+"。") :MessagesSupport.getMessage(
							"jes.web.c.sys.SummaryRelationController.scsb", null, "删除失败", null); }
}
