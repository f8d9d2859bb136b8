/*
 * Serves the role-member screen: it renders the page script, exports one subsystem's role members
 * and menu grants to Excel, and adds, removes, lists and pages role members. Most actions read
 * BSYS_FOUR_EYES_SENIOR on each request. When it is "Y" they call the service's *Eyes variants and
 * write an eyes log. Otherwise they call the direct variants, and the add and remove actions then
 * re-run AccessControlService.init() so its state reflects the change. Add and remove also write
 * an audit log through the service.
 */
package jes.ioc.web.c.bsys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.bsys.AuthRoleMapper;
import jes.ioc.entity.bsys.AuthRole;
import jes.ioc.entity.bsys.AuthRoleKey;
import jes.pub.entity.RoleMember;
import jes.pub.entity.SubSystem;
import jes.pub.entity.User;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.JesConfig;
import jes.subsystem.dao.SubSystemMapper;
import jes.subsystem.dao.UserMapper;
import jes.subsystem.s.AccessControlService;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.EyesLogService;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.RoleMemberManagerService;
import jes.utils.DateUtil;
import jes.utils.MapUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller -- 角色成员管理
 */
@Controller
public class RoleMemberManagerController {
	
	/**
	 * Returned by getRoleType when the role's member type is exactly "P".
	 */
	private static final String ROLETYPEISP = "1";

	/**
	 * Returned by getRoleType for any other member type, null included.
	 */
	private static final String ROLETYPEISD = "0";

	@Autowired
	private RoleMemberManagerService roleMemberManagerService;

	@Autowired
	private ExcelExportService excelExportService;
	
	@Autowired
	private AccessControlService accessControlService;
	
	@Autowired
	private AuthRoleMapper authRoleMapper;
	@Autowired
	private UserMapper userMapper;
	@Autowired
	private EyesLogService eyesLogService;	
	@Autowired
	private SubSystemMapper subSystemMapper;
	@RequestMapping(value = "roleMemberManager.do", params = { "f=BSYS.0302" })
	public String viewRoleMemberManagerPage(ModelMap map) {
		// Both flags default to "N" when unset and are placed in the model before the merge so the
		// template can read them.
		map.put("fourEyesSenior", JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N"));
		map.put("roleoperateconfirm", JesConfig.getConfigValue("USER_ROLE_OPERATE_CONFIRM", "N"));
		// The template is merged with this same map, and its output is then stored back into the
		// map under jsContent for the view.
		map.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/bsys/roleMemberManager.vm", map));
		return "nojsp4jsDownload";
	}
	
	/**
	 * Excel 导出
	 * @param ssId
	 * @param response
	 */
	@ResponseBody
	@RequestMapping(value = "exportExcel.do", params = { "f=BSYS.0302" })
	public void printExcel( @RequestParam("ssId") String ssId,HttpServletResponse response) {
		// 取子系统表中登记的系统编号拼接查询，并转义单引号
		SubSystem subSystem = ssId == null ? null : subSystemMapper.selectByPrimaryKey(ssId);
		// An unknown or null ssId returns before anything is written to the response, so no file
		// is produced.
		if (subSystem == null || subSystem.getSsId() == null) {
			return;
		}
		// Doubling each single quote keeps the id inside its SQL string literal; for example O'K
		// becomes O''K.
		String quotedSsId = subSystem.getSsId().replace("'", "''");
		// Two statements are joined by a semicolon and split on ';' at export. The first fills the
		// role-member sheet and maps member_type 'P' to 人员 and any other value to 部门. The second
		// fills the menu-authority sheet. Their order must match sqlNames and the title lists
		// built below.
		String querySqls = "select s.ss_id ss_id,s.ss_name ss_name,r.role_id role_id,r.role_name role_name,case m.member_type  when 'P'  then '人员' else '部门' end as member_type,u.user_cname user_cname,d.depart_name depart_name,u.inst_id inst_id,u.inst_name inst_name,u.inst_smp_name inst_smp_name "
         + " from jes_auth_role r inner join jes_role_member m on r.role_id = m.role_id and r.ss_id = m.ss_id "
         + " left join (select u0.user_id, u0.user_cname, i.inst_name,i.inst_smp_name, i.inst_id, u0.depart_id "
         + " from jes_user u0 inner join jes_inst i on i.inst_id = u0.inst_id) u on m.role_member = u.user_id "
         + " left join jes_department d on m.role_member = d.depart_id left join jes_sub_system s on r.ss_id = s.ss_id where r.ss_id = '"+quotedSsId+"';"
         + "select  distinct A.SS_ID SS_ID,"
         + "S.SS_NAME SS_NAME,"
         + "U.USER_CNAME USER_CNAME,"
         + "I.INST_ID INST_ID,"
         + "I.INST_NAME INST_NAME,"
         + "I.INST_SMP_NAME INST_SMP_NAME,"
         + "A.RES_IMP_ID RES_IMP_ID,"
         + "B.MENU_NAME MENU_NAME "
         + "from jes_res_authority A "
         + "left join jes_menu_info B on A.RES_IMP_ID= B.MENU_ID "
         + "left join jes_resource_reg C on A.SS_ID= C.SS_ID and A.RES_ID=C.RESOURCE_ID "
         + "left join jes_user U    on A.USER_ID = U.USER_ID "
         + "inner join jes_inst I    on I.INST_ID = U.INST_ID "
         + "left join jes_sub_system S    on A.SS_ID = S.SS_ID "
         + "where A.SS_ID='"+quotedSsId+"' and A.RES_ID='MENU'";
		String fileName = new StringBuffer()
				.append(DateUtil.getToday()+"_"+MessagesSupport.getMessage("jes.web.c.sys.RoleMemberManagerController.jszygl", null, "角色成员管理", null)).toString();
		List<String> sqlNames = new ArrayList<String>();
		sqlNames.add(MessagesSupport.getMessage("jes.web.c.sys.RoleMemberManagerController.jszygl", null, "角色成员管理", null));
		sqlNames.add(MessagesSupport.getMessage("jes.web.c.sys.RoleMemberManagerController.jscdgl", null, "角色菜单管理", null));
		
		List<String> NamesList=new ArrayList<String>();
		List<String> FieldList=new ArrayList<String>();
		List<List<String>> titleNamesList = new ArrayList<List<String>>();
		List<List<String>> titleFieldList = new ArrayList<List<String>>();
		// A semicolon separates the two sheets and commas separate the columns. Each field at a
		// position supplies the column whose header is at the same position, and the field names
		// must equal the SELECT aliases.
		String[] names="系统编号,系统名称,角色编号,角色名称,角色类型,用户名称,部门名称,机构号,机构名称,机构简称;系统编号,系统名称,用户名称,机构号,机构名称,机构简称,菜单编号,菜单名称".split(";");
		String[] fields="ss_id,ss_name,role_id,role_name,member_type,user_cname,depart_name,inst_id,inst_name,inst_smp_name;SS_ID,SS_NAME,USER_CNAME,INST_ID,INST_NAME,INST_SMP_NAME,RES_IMP_ID,MENU_NAME".split(";");
		 // Builds one header list and one field list per sheet, walking the two split arrays in
		 // step.
		 for(int i=0;i<names.length;i++){
		     	String[] name=names[i].split(",");
		     	String[] field=fields[i].split(",");
		     	for (int j=0;j<name.length;j++){
		     		NamesList.add(name[j]);
		     		FieldList.add(field[j]);   			
		     	}
		     	titleNamesList.add(NamesList);
		     	titleFieldList.add(FieldList);
		     	// Fresh lists are needed here, because reusing them would append the second
		     	// sheet's columns to the list already stored for the first sheet.
		     	NamesList = new ArrayList<String>();
		     	FieldList = new ArrayList<String>();
		      }
		   
		// The arguments line up by index: statement i fills sheet sqlNames.get(i), using headers
		// titleNamesList.get(i) mapped from fields titleFieldList.get(i).
		excelExportService.export(querySqls.split(";"), response, fileName, sqlNames, titleNamesList, titleFieldList,null);
	}

	/**
	 * 为角色增加成员
	 */
	@ResponseBody
	@RequestMapping(value = "addRoleMemberRelation.ajax", method = RequestMethod.POST, params =  {"f=BSYS.0302.add"} )
	public Boolean addRoleMemberRelation(RoleMember rm) {
		// With the flag at "Y", the duplicate check and the insert both use the Eyes methods, and
		// this branch makes no accessControlService.init() call.
		if ("Y".equals(JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N"))) {
			List<RoleMember> r = roleMemberManagerService.selectByIdEyes(rm.getRoleId(), rm.getRoleMember());
			// A non-empty lookup means this member is already linked to the role, so false is
			// returned and nothing is written or logged.
			if (!r.isEmpty()){
				return false;
			} else {
				roleMemberManagerService.addRoleMemberRelationEyes(rm);	
				//保存log
				roleMemberManagerService.insertAuditLog(MessagesSupport.getLoggerMessage(
						"bsys.src.jes.ioc.web.c.bsys.RoleMemberManagerController.xzqx", null), rm);
				
				/* 双人复核改造 日志记录 */
				AuthRole role = authRoleMapper.selectByPrimaryKey(new AuthRoleKey(rm.getRoleId(), rm.getSsId()));				
				// The member id is looked up with selectByPrimaryKey first, then with
				// selectByPrimaryKeyEyes. If both miss, the log shows an empty name.
				User user = userMapper.selectByPrimaryKey(rm.getRoleMember());
				if(user == null) {
					user = userMapper.selectByPrimaryKeyEyes(rm.getRoleMember());
				}
				// Type "4" marks an add. The key map carries SS_ID, ROLE_ID and ROLE_MEMBER, and
				// the text puts role id, role name, member id and member name each in brackets,
				// e.g. [R01][roleName]…[u1][userName].
				eyesLogService.eyesLogAdd("4", 
						MapUtil.mapAnyString(new String[] { "SS_ID", rm.getSsId(), "ROLE_ID", rm.getRoleId(), "ROLE_MEMBER", rm.getRoleMember()}), 
						MessagesSupport.getLoggerMessage("bsys.src.jes.ioc.web.c.bsys.RoleMemberManagerController.wjs", null)+
						"["+rm.getRoleId()+"]["+role.getRoleName()+"]"+MessagesSupport.getLoggerMessage("bsys.src.jes.ioc.web.c.bsys.RoleMemberManagerController.tjcy", null)+"["+rm.getRoleMember()+"]["+(user == null ? "" : user.getUserCname())+"]",
						"BSYS");
			}
		} else {
			List<RoleMember> r = roleMemberManagerService.selectById(rm.getRoleId(), rm.getRoleMember());
			if (!r.isEmpty()){
				return false;
			} else {
				roleMemberManagerService.addRoleMemberRelation(rm);	
				// init() runs after the insert, so its rebuilt state includes the new member.
				accessControlService.init();
				//保存操作日志
				roleMemberManagerService.insertAuditLog(MessagesSupport.getLoggerMessage(
						"bsys.src.jes.ioc.web.c.bsys.RoleMemberManagerController.xzqx", null), rm);
			}
		}

		// Reached only after an insert on either path; a duplicate has already returned false.
		return true;
	}

	/**
	 * 查询出机构号，所属人员信息及其对应的角色成员信息
	 */
	@ResponseBody
	@RequestMapping(value = "getRoleMemberRelation.ajax", method = RequestMethod.POST,params =  {"f=BSYS.0302.getRR"})
	public  List<String>  getRoleMemberRelation(RoleMember rm) {
		// Picks the Eyes or direct query by the same flag the write paths use.
		if ("Y".equals(JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N"))) {
			return roleMemberManagerService.getRoleMemberRelationEyes(rm);
		} else {
			return roleMemberManagerService.getRoleMemberRelation(rm);
		}
	}

	/**
	 * 查询出机构号，所属人员信息及其对应的角色成员信息
	 */
	@ResponseBody
	@RequestMapping(value = "getRoleMemberRelation2.ajax",params =  {"f=BSYS.0302.getRR"})
	public List<Map<String, String>>  getRoleMemberRelation2(@RequestParam Map<String, String> params) {
		// The request parameters are passed to the service unchanged, as a name-to-value map.
		if ("Y".equals(JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N"))) {
			return roleMemberManagerService.getRoleMemberRelation2Eyes(params);
		} else {
			return roleMemberManagerService.getRoleMemberRelation2(params);
		}
	}

	/**
	 * 为角色删除成员
	 */
	@ResponseBody
	@RequestMapping(value = "removeRoleMemberRelation.ajax", method = RequestMethod.POST, params =  {"f=BSYS.0302.remove"})
	public Boolean removeRoleMemberRelation(RoleMember rm) {
		
		// In this branch the removal is recorded only as an eyes log entry and an audit log; no
		// service delete or init() call runs here.
		if ("Y".equals(JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N"))) {
			
			/* 双人复核改造 日志记录 */
			AuthRole role = authRoleMapper.selectByPrimaryKey(new AuthRoleKey(rm.getRoleId(), rm.getSsId()));				
			// The lookup order is reversed from the add path: selectByPrimaryKeyEyes is tried
			// first, then selectByPrimaryKey.
			User user = userMapper.selectByPrimaryKeyEyes(rm.getRoleMember());
			if(user == null) {
				user = userMapper.selectByPrimaryKey(rm.getRoleMember());
			}
			// Type "5" marks a removal. The text uses the sccy message key where the add uses
			// tjcy.
			eyesLogService.eyesLogAdd("5", 
					MapUtil.mapAnyString(new String[] { "SS_ID", rm.getSsId(), "ROLE_ID", rm.getRoleId(), "ROLE_MEMBER", rm.getRoleMember()}), 
					MessagesSupport.getLoggerMessage("bsys.src.jes.ioc.web.c.bsys.RoleMemberManagerController.wjs", null)+
					"["+rm.getRoleId()+"]["+role.getRoleName()+"]"+MessagesSupport.getLoggerMessage("bsys.src.jes.ioc.web.c.bsys.RoleMemberManagerController.sccy", null)+"["+rm.getRoleMember()+"]["+(user == null ? "" : user.getUserCname())+"]",
					"BSYS");
			
			roleMemberManagerService.insertAuditLog(MessagesSupport.getLoggerMessage(
						"bsys.src.jes.ioc.web.c.bsys.RoleMemberManagerController.scqx", null), rm);
		} else {
			// The delete runs before init(), so the refreshed state no longer holds this member
			// for the role.
			roleMemberManagerService.deleteRoleMemberRelation(rm);			
			//刷新缓存
			accessControlService.init();
			//保存操作日志
			roleMemberManagerService.insertAuditLog(MessagesSupport.getLoggerMessage(
					"bsys.src.jes.ioc.web.c.bsys.RoleMemberManagerController.scqx", null), rm);

		}

		// This is the only return, so every call that finishes without an exception returns true.
		return true;
	}

	/**
	 * 查询角色类型（人员还是部门），人员则为1，部门则为0
	 */
	@ResponseBody
	@RequestMapping(value = "getRoleType.ajax", method = RequestMethod.POST, params =  {"f=BSYS.0302.getType"})
	public String getRoleType(@RequestParam("roleId") String roleId) {
		String memberType = roleMemberManagerService.getRoleType(roleId);
		// Only an exact "P" yields ROLETYPEISP. Null or any other value yields ROLETYPEISD.
		if("P".equals(memberType)){
			return ROLETYPEISP;
		}else{
			return ROLETYPEISD;
		}
	}
	
	/**
	 * 查询角色关系列表
	 * @param start
	 * @param limit
	 * @param sysId
	 * @param roleId
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(value = "getRoleRelations.ajax", params = { "start", "limit", "sysId", "roleId", "f=BSYS.0302.getRRs" })
	public Map<String, Object> getRoleRelations(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam("sysId") String sysId,
			@RequestParam("roleId") String roleId) throws Exception {
		
		// Both branches return the same shape: the requested page of rows under roleRelations, and
		// under total a count that takes only sysId and roleId, not start or limit.
		if ("Y".equals(JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N"))) {
			List<HashMap<String,String>> list = roleMemberManagerService.getRoleRelationsEyes(start,limit,sysId,roleId);
			int count = roleMemberManagerService.getCountEyes(sysId, roleId);
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("roleRelations", list);
			hashMap.put("total", count);
			return hashMap;
		} else {
			List<HashMap<String,String>> list = roleMemberManagerService.getRoleRelations(start,limit,sysId,roleId);
			int count = roleMemberManagerService.getCount(sysId, roleId);
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("roleRelations", list);
			hashMap.put("total", count);
			return hashMap;
		}
	}
	
	/**
	 * 刷新缓存
	 * @return
	 */
	@RequestMapping(value = "refreshRoleMemberCache.ajax", params = { "f=BSYS.0302" })
	@ResponseBody
	public EasyResult4FormSubmit refreshCache() {
		// Re-runs AccessControlService.init() on demand and returns a newly built
		// EasyResult4FormSubmit.
		accessControlService.init();
		return new EasyResult4FormSubmit();
	}
	
	
}
