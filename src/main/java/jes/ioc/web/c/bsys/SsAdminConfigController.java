/*
 * Backs the subsystem configuration screen. It builds tree models of head institutions with their
 * users and of subsystems, lists a subsystem's admins, edits subsystem fields, and adds or deletes
 * admin records keyed by subsystem id and user id. Trees are built by calling TreeModel.addNode
 * with a parent id, or null for a top-level node. The admin actions return the string codes
 * SUCCESS or EXISTED.
 */
package jes.ioc.web.c.bsys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import jes.ioc.entity.bsys.TreeNodeSubSystem;
import jes.ioc.s.bsys.InstService;
import jes.pub.entity.Inst;
import jes.pub.entity.SsAdmin;
import jes.pub.entity.SsAdminKey;
import jes.pub.entity.SubSystem;
import jes.pub.entity.User;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.dao.SysSpringJdbcDAO;
import jes.subsystem.dao.SsAdminMapper;
import jes.subsystem.dao.SubSystemMapper;
import jes.subsystem.dao.UserMapper;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 系统配置
 */
@Controller
public class SsAdminConfigController {
	/**
	 * Returned by addSsAdmin after an insert, and by every call to deleteSsAdmin.
	 */
	private static final String SUCCESS = "1";
	/**
	 * Returned by addSsAdmin when a record already exists for the ssId and userId pair.
	 */
	private static final String EXISTED = "2";
	
	@Autowired
	private SubSystemMapper subSystemMapper;
	@Autowired
	private InstService instService;
	@Autowired
	private UserMapper userMapper;
	@Autowired
	private SsAdminMapper ssAdminMapper;
	@Autowired
	private SysSpringJdbcDAO sysSpringJdbcDAO;
	
	@RequestMapping(value = "systemsConfig.do", params = { "f=BSYS.0102" })
	public String viewSsConfigPage(ModelMap map) {
		
		map.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/bsys/ssConfig.vm", map));
		return "nojsp4jsDownload";
	}

	/**
	 * 获得机构树及其下属用户
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getUserTree.ajax", params = { "f=BSYS.0102" })
	public TreeModel userTree(){
		// Institutions are added as top-level nodes before the users, and each user is then added
		// with its instId as the parent id.
		List<Inst> instList = instService.selectInstHead();
		List<User> userList = userMapper.listInstHeadUser();
		TreeModel result = new TreeModel();
		for(Inst i:instList){
			TreeNodeModel node = new TreeNodeModel();
			node.setId(i.getInstId());
			node.setText(i.getInstSmpName());
			result.addNode(node, null);
		}
		for(User u:userList){
			TreeNodeModel node = new TreeNodeModel();
			node.setId(u.getUserId());
			node.setText(u.getUserCname());
			node.setIconCls("user");
			result.addNode(node,u.getInstId());
		}
		return result;
	}
	/**
	 * 查询应用系统
	 * @return
	 */
	@RequestMapping(value = "listSubSystem.ajax", params = { "f=BSYS.0102" })
	@ResponseBody
	public TreeModel listSubSystem() {
		List<SubSystem> lists = subSystemMapper.getList();
		TreeModel root = new TreeModel();
		for(SubSystem ss:lists){
			TreeNodeSubSystem node = new TreeNodeSubSystem();
			node.setId(ss.getSsId());
			node.setSsId(ss.getSsId());
			node.setSsName(ss.getSsName());
			node.setText(StringUtil.idNameText(ss.getSsId(),ss.getSsName()));
			node.setSsOuterUrl(ss.getSsOuterUrl());
			node.setIconCls("icon-"+ss.getSsIcon());
			node.setSsRunningState(ss.getSsRunningState());
			node.setSsMenuVisible(ss.getSsMenuVisible());
			node.setSsInnerUrl(ss.getSsInnerUrl());
			node.setSsDeafultPage(ss.getSsDeafultPage());
			// Ordinary subsystems go under their subject id as parent. Groups, BSYS itself and
			// subsystems whose subject is SYS become expanded top-level nodes. For example, a
			// non-group subsystem with subject FIN is added under node FIN.
			if(!ss.isGroup() && !ss.getSsId().equals("BSYS") && !"SYS".equals(ss.getSsSubject())){
				root.addNode(node, ss.getSsSubject());
			}else{
				//设置根节点展开
				node.setExpanded(true);
				root.addNode(node, null);
			}
		}
		return root;
	}
	/**
	 * 查询出子系统的管理员
	 * @return
	 */
	@RequestMapping(value = "listSsAdmin.ajax", params = { "f=BSYS.0102" })
	@ResponseBody
	public Map<String,Object> listSsAdmin(@RequestParam("ssId") String ssId) {
		Map<String,Object> result = new HashMap<String,Object>();
		List<Map<String,Object>> listSsAdmin = sysSpringJdbcDAO.getSsAdminList(ssId);
		result.put("listSsAdmin", listSsAdmin);
		return result;
	}
	/**
	 * 查询应用系统
	 * @return
	 */
	@RequestMapping(value = "querySub.ajax", params = { "f=BSYS.0102" })
	@ResponseBody
	public TreeModel querySubSystem(@RequestParam Map<String,String> conditionMap) {
		// Unlike listSubSystem, every match becomes an expanded top-level node, so query results
		// are not nested by subject.
		List<SubSystem> lists = subSystemMapper.querySub(conditionMap);
		TreeModel root = new TreeModel();
		for(SubSystem ss:lists){
			TreeNodeSubSystem node = new TreeNodeSubSystem();
			node.setId(ss.getSsId());
			node.setSsId(ss.getSsId());
			node.setSsName(ss.getSsName());
			node.setText(StringUtil.idNameText(ss.getSsId(),ss.getSsName()));
			node.setSsOuterUrl(ss.getSsOuterUrl());
			node.setIconCls("icon-"+ss.getSsIcon());
			node.setSsRunningState(ss.getSsRunningState());
			node.setSsMenuVisible(ss.getSsMenuVisible());
			node.setSsInnerUrl(ss.getSsInnerUrl());
			node.setSsDeafultPage(ss.getSsDeafultPage());
			//设置根节点展开
			node.setExpanded(true);
			root.addNode(node, null);
		}
		return root;
	}
	/**
	 * 编辑系统信息
	 * @param subSystem
	 * @return
	 */
	@RequestMapping(value = "editSsConfig.ajax", params = { "f=BSYS.0102.edit" }, method = { RequestMethod.POST })
	@ResponseBody
	public Map<String,String> editSsConfig(@Valid SubSystem subSystem) {
		Map<String,String> map = new HashMap<String,String>();
		SubSystem s= subSystemMapper.selectByPrimaryKey(subSystem.getSsId());
		// Compares six editable fields with the stored record. If all six are equal, nothing is
		// written and success is "false", which therefore means "no change".
		if(subSystem.getSsInnerUrl().equals(s.getSsInnerUrl())&&
		subSystem.getSsMenuVisible().equals(s.getSsMenuVisible())&&
		subSystem.getSsName().equals(s.getSsName())&&
		subSystem.getSsOuterUrl().equals(s.getSsOuterUrl())&&
		subSystem.getSsRunningState().equals(s.getSsRunningState())&&
		subSystem.getSsDeafultPage().equals(s.getSsDeafultPage())){
			map.put("success", "false");
		}else{
			subSystemMapper.updateByPrimaryKeySelective(subSystem);
			map.put("success", "true");
		}
		
		return map;
	}
	/**
	 * 添加系统管理员
	 * @param userId
	 * @param adminLevel
	 * @param techAdmin
	 * @param busAdmin
	 * @param ssId
	 * @return
	 */
	@RequestMapping(value = "addSsAdmin.ajax", params = { "f=BSYS.0102.add" })
	@ResponseBody
	public String addSsAdmin(@RequestParam("ssId") String ssId,@RequestParam("userId") String userId,@RequestParam("adminLevel") String adminLevel,@RequestParam("techAdmin") String techAdmin,@RequestParam("busAdmin") String busAdmin){
		// If a record exists for the pair, nothing is inserted and EXISTED is returned.
		SsAdmin sa = ssAdminMapper.selectByPrimaryKey(getSsAdminKey(ssId,userId));
		SsAdmin s = new SsAdmin();
		if(sa==null){
			s.setSsId(ssId);
			s.setUserId(userId);
			// adminLevel must parse as a short, e.g. "2"; any other text makes new Short throw
			// NumberFormatException.
			s.setAdminLevel(new Short(adminLevel));
			// Only the exact text "true" stores "Y"; anything else, including "TRUE", stores "N".
			// The same rule applies to busAdmin.
			s.setTechAdmin("true".equals(techAdmin)?"Y":"N");
			s.setBusAdmin("true".equals(busAdmin)?"Y":"N");
			ssAdminMapper.insert(s);
			return SUCCESS;
		}
		return EXISTED;
	}
	/**
	 * 删除系统管理员
	 * @param ssId
	 * @param userId
	 * @return
	 */
	@RequestMapping(value = "deleteSsAdmin.ajax", params = { "f=BSYS.0102.remove" })
	@ResponseBody
	public String deleteSsAdmin(@RequestParam("ssId") String ssId,@RequestParam("userId") String userId){
		// SUCCESS is returned whether or not any row matched the key.
		ssAdminMapper.deleteByPrimaryKey(getSsAdminKey(ssId,userId));
		return SUCCESS;
	}
	/**
	 * SsAdmin的SsId和UserId 的封装
	 * @param ssId
	 * @param userId
	 * @return
	 */
	private SsAdminKey getSsAdminKey(String ssId,String userId) {
		// Builds the composite key that both the add lookup and the delete use.
		SsAdminKey s = new SsAdminKey();
		s.setSsId(ssId);
		s.setUserId(userId);
		return s;
	}
	
}
