/*
 * Serves the user-administration screen. One GET renders the page script from a Velocity template,
 * and the other handlers are AJAX or download endpoints for paging, editing, deleting, moving,
 * exporting and importing users, managing business administrators and browsing a user's authority
 * tree. Each mapping also requires a matching f request parameter, so a path answers only for that
 * function code. The BSYS_FOUR_EYES_SENIOR setting switches editing and querying between the plain
 * user-service methods and their Eyes counterparts.
 */
package jes.ioc.web.c.bsys;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import jes.ioc.s.bsys.DepartmentManagerService;
import jes.ioc.s.bsys.SsAdminService;
import jes.pub.entity.SsAdmin;
import jes.pub.entity.User;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ExtJsForm4LoadData;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.UserMapper;
import jes.subsystem.s.AuthorityService;
import jes.subsystem.s.EyesLogService;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.SubSystemService;
import jes.subsystem.s.UserService;
import jes.tools.Entry;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class ListUserController {
	private final static Logger logger = Logger
			.getLogger(ListUserController.class);

	public static final String INITDATASOURCE_SUCCESS = "success";
	public static final String INITDATASOURCE_FAILED = "failed";
	@Autowired
	private UserService userService;
	@Autowired
	private SubSystemService subSystemService;
	@Autowired
	private SsAdminService ssAdminService;
	@Autowired
	private AuthorityService authorityService;
	@Autowired
	private DepartmentManagerService departService;
	@Autowired
	private UserMapper userMapper;

	@RequestMapping(value = "listUser.do", method = RequestMethod.GET, params = "f=BSYS.0203")
	public String gotolistUser(ModelMap map) {
		User user = LoginManager.getLogin().getUser();
		// 判断是否管理员
		map.put("isSysAdmin", !user.isHeadquarter()||!user.isBusAdminSs("BSYS") );
		map.put("departId", StringUtil.jsonFromObject(departService.getDepartId()));
		map.put("subSystems", StringUtil.jsonFromObject(subSystemService.getSubSysInfos()));
		map.put("userId", user.getUserId());
		map.put("fourEyesSenior", JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N"));
		map.put("instId", user.getInstId());
		// Each regex and its hint fall back to built-in values: the pattern when USER_TEL_REGEX is
		// unset, and the hint, taken from the message bundle, when USER_TEL_REGEX_TEXT is blank;
		// the mobile pair below works the same way.
		map.put("userTelRegex", JesConfig.getConfigValue("USER_TEL_REGEX", "^(0(10|2[1-3]|[3-9]\\d{2}))?[1-9]\\d{6,7}$"));	
		map.put("userTelRegexText", StringUtil.isBlank(JesConfig.getConfigValue("USER_TEL_REGEX_TEXT"))?
				MessagesSupport.getMessage("jes.WebContent.res.js.app.main.gsw", null, "格式为 XXXX-XXXXXXX", null)
				:JesConfig.getConfigValue("USER_TEL_REGEX_TEXT"));
		map.put("userMobileRegex", JesConfig.getConfigValue("USER_MOBILE_REGEX", "^(1)\\d{10}$"));
		map.put("userMobileRegexText", StringUtil.isBlank(JesConfig.getConfigValue("USER_MOBILE_REGEX_TEXT"))
				?MessagesSupport.getMessage("jes.WebContent.res.js.app.main.qsrzqddhhm", null, "请输入正确的电话号码", null)
				: JesConfig.getConfigValue("USER_MOBILE_REGEX_TEXT"));
		// Must run last: the template is merged with the model map, so every value put above is
		// visible to it, and the rendered script is then stored back into the same map as
		// jsContent.
		map.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/bsys/listUser.vm", map));
		return "nojsp4jsDownload";
	}

	/**
	 * 分页获取指定机构下的用户
	 * 
	 * @param start
	 * @param limit
	 * @param instId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getUsers.ajax", params = "f=BSYS.0203.getUsers")
	public HashMap<String, Object> getUsers(@RequestParam("start") int start,
			@RequestParam("limit") int limit,
			@RequestParam("instId") String instId) {
		// The page and the total come from separate calls for the same instId, so total counts
		// every user of the institution, not just the returned page.
		List<HashMap<String, String>> list = userService.getUserByPage(start,
				limit, instId);
		int count = userService.getCount(instId);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("users", list);
		hashMap.put("total", count);

		return hashMap;
	}
	
	@ResponseBody
	@RequestMapping(value = "getUserBycondition.ajax", params = "f=BSYS.0203.getUsers")
	public Map<String, Object> getUserBycondition(@RequestParam("start") int start, 
			@RequestParam("limit") int limit, 
			@RequestParam Map<String, String> condition){
		HashMap<String, Object> map = new HashMap<String, Object>();
		// condition receives every request parameter, start, limit and f included; RowBounds
		// applies offset and limit, so start 20 and limit 10 skips 20 rows and returns up to 10.
		List<Map<String, String>> list = userMapper.selectUserByCondition(new RowBounds(start,limit),condition);
		int count = userMapper.selectUserCountByCondition(condition);
		map.put("users", list);
		map.put("total", count);
		return map;
		
	}

	/**
	 * 添加用户
	 * 
	 * @param user
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "addUser.ajax", params = "f=BSYS.0203.add")
	public Object addUser(@Valid User user) {

		// @Valid runs bean validation on the bound User before this call; with no BindingResult
		// parameter, a failed check ends the request with a binding error instead of reaching the
		// service.
		return userService.addUser(user);
	}

	/**
	 * 【控制器】进行双人经办双人复核数据提交
	 * 
	 * @param users
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "submitEyesUser.ajax", params = "f=BSYS.0203.submitEyesUser")
	public Object submitEyesUser(@RequestBody List<User> users) {
		// The JSON request body is read as a list of users and handed to the service whole; its
		// result object is returned unchanged.
		return userService.submitEyesUser(users);
	}

	/**
	 * 删除用户
	 * 
	 * @param userIds
	 *            逗号分隔的用户Id
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "removeUser.ajax", params = "f=BSYS.0203.remove")
	public Object removeUser(@RequestParam("uIds") String userIds) {
		// Each comma-separated id is deleted by its own call, so "a,b" deletes a then b; an empty
		// uIds still yields one call with an empty id, and the same result is returned whatever
		// the deletes did.
		String[] uIds = userIds.split(",");
		for (String uId : uIds) {
			userService.deleteUser(uId);
		}
		return new EasyResult4FormSubmit();
	}

	@ResponseBody
	@RequestMapping(value = "selectByPrimaryKey.ajax", params = "f=BSYS.0203.select")
	public Object selectByPrimaryKey(@RequestParam("uId") String userId) {
		// The password is nulled before the record is wrapped for form loading; a missing user
		// leaves data null.
		User user = userService.selectByPrimaryKey(userId);
		if (user != null) {
			user.setPassword(null);
		}
		ExtJsForm4LoadData<User> ext = new ExtJsForm4LoadData<User>();
		ext.setData(user);
		return ext;
	}

	@ResponseBody
	@RequestMapping(value = "editByPrimaryKey.ajax", params = "f=BSYS.0203.edit")
	public Object editByPrimaryKey(@Valid User user) {
		// The password goes through encryptPassword before any of the update paths below.
		user.encryptPassword();
		int result = 0;
		if ("Y".equals(JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N"))) {
			// With four-eyes on, a user whose eyesStat equals operStatus entry 2 gets both the
			// Eyes record and the user table updated, and only the second count decides the
			// outcome; any other status writes the Eyes record alone.
			if (EyesLogService.operStatus.get("2").equals(user.getEyesStat())) {
				// 经办成功不会对用户信息表进行操作，直接复核成功时才进行更新用户信息表
				userService.updateByPrimaryKeyEyes(user);
				result = userService.updateByPrimaryKeySelective(user);
			} else {
				result = userService.updateByPrimaryKeyEyes(user);
			}
		} else {
			result = userService.updateByPrimaryKeySelective(user);
		}

		// Exactly one updated row counts as success; zero or several rows return a failure result.
		if (result == 1) {
			return new EasyResult4FormSubmit();
		} else {
			return new EasyResult4FormSubmit(false);

		}
	}

	/**
	 * 批量移动用户所属机构
	 * 
	 * @param userIds
	 * @param instId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "modUserInstByPrimaryKey.ajax", params = "f=BSYS.0203.edit")
	public String modUserInstByPrimaryKey(@RequestParam("uIds") String userIds,
			@RequestParam("instId") String instId) {
		// The whole comma-separated id string goes to the service in one call; any positive count,
		// even one smaller than the number of ids sent, yields the success text.
		int result = userService.updateUserInstId(userIds, instId);
		if (result > 0) {
			return MessagesSupport.getMessage(
					"jes.web.c.sys.ListUserController.yhydcg", null,
					"用户移动成功", null) + "！";
		} else {
			return MessagesSupport.getMessage(
					"jes.web.c.sys.ListUserController.yhydsb", null,
					"用户移动失败", null) + "！";
		}

	}

	@ResponseBody
	@RequestMapping(value = "queryUser.ajax", params = "f=BSYS.0203.query")
	public Object queryUser(@RequestParam("start") int start,
			@RequestParam("limit") int limit,
			@RequestParam Map<String, String> conditionMap,
			@RequestParam(value = "instId", required = false) String instId) {
		List<HashMap<String, String>> list = null;
		int count = 0;
		// Four paths: four-eyes on or off chooses between Eyes and plain service methods, and a
		// non-empty instId pages one institution while an empty one searches by the request
		// conditions.
		if ("Y".equals(JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N"))) {
			if (!StringUtil.isEmpty(instId)) {
				list = userService.getUserByPageEyes(start, limit, instId);
				count = userService.getCountEyes(instId);
			} else {
				User user = LoginManager.getLogin().getUser();
				// conditionMap already holds all request parameters; the logged-in user's id is
				// added under userId before both the query and the count use it.
				conditionMap.put("userId", user.getUserId());
				list = userService.queryUserEyes(start, limit, conditionMap);
				count = userService.getCountByConditionEyes(conditionMap);
			}
		} else {
			if (!StringUtil.isEmpty(instId)) {
				list = userService.getUserByPage(start, limit, instId);
				count = userService.getCount(instId);
			} else {
				User user = LoginManager.getLogin().getUser();
				conditionMap.put("userId", user.getUserId());
				list = userService.queryUser(start, limit, conditionMap);
				count = userService.getCountByCondition(conditionMap);
			}
		}
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		// PASSWORD is removed from each row in place, whichever branch produced the list.
		for (HashMap<String, String> map : list) {
			map.remove("PASSWORD");
		}
		hashMap.put("users", list);
		hashMap.put("total", count);
		return hashMap;
	}

	@RequestMapping(value = "getSsAdminsByUserId.ajax", params = "f=BSYS.0203")
	@ResponseBody
	public HashMap<String, Object> getSsAdminsByUserId(
			@RequestParam("userId") String userId) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		List<SsAdmin> ssAdmins = ssAdminService.getSsAdminsByUserId(userId);

		result.put("ssAdmins", ssAdmins);
		return result;
	}

	@RequestMapping(value = "addBusAdmin.ajax", params = "f=BSYS.0203")
	@ResponseBody
	public String addBusAdmin(@RequestParam("ssId") String ssId,
			@RequestParam("userId") String userId) {
		// The literal string true is returned whenever the service call completes without
		// throwing; deleteBusAdmin below does the same.
		ssAdminService.addBusAdmin(ssId, userId);
		return "true";
	}

	@RequestMapping(value = "deleteBusAdmin.ajax", params = "f=BSYS.0203")
	@ResponseBody
	public String deleteBusAdmin(@RequestParam("ssId") String ssId,
			@RequestParam("userId") String userId) {
		ssAdminService.deleteBusAdmin(ssId, userId);
		return "true";
	}

	/**
	 * Spring calls this before each handler of the controller and adds the localised breadcrumb
	 * text to the model under path.
	 */
	@ModelAttribute("path")
	public String getPath() {
		return MessagesSupport.getMessage(
				"jes.web.c.sys.ListUserController.jcxx", null, "基础信息>>人员管理",
				null);
	}

	@RequestMapping(value = "exportUserExcel.do", params = "f=BSYS.0203")
	public void exportUserExcel(@ModelAttribute User user,
			HttpServletResponse response) {
		try {
			// The query selects a fixed column list from jes_user with no WHERE clause, so every
			// user row is exported.
			String sql = "select u.USER_ID "
					+ ",u.USER_ENAME"
					+ ",u.USER_CNAME "
					+ ",u.INST_ID "
					+ ",u.DEPART_ID "
					+ ",u.tel"
					+ ",u.mobile "
					+ ",u.address "
					+ ",u.email "
					+ ",u.description "
					+ ",u.create_time "
					+ ",u.last_modify_date from jes_user u";
			// The file name is today's date from DateUtil, an underscore and the localised
			// user-list title.
			String fileName = new StringBuffer()
					.append(DateUtil.getToday()
							+ "_"
							+ MessagesSupport.getMessage(
									"jes.web.c.sys.ListUserController.yhlb",
									null, "用户列表", null)).toString();
			userService.export(sql, response, fileName);
		} catch (Exception e) {
			// Export failures are logged and not rethrown, so the client receives whatever the
			// service had written to the response before the error.
			logger.error(
					"exportUserExcel(ExportUser, HttpServletResponse)", e);
			logger.error("", e);
		}
	}

	@RequestMapping(value = "exportUserExtract.do", params = "f=BSYS.0203")
	public void exportUserExtract(@ModelAttribute User user,
			HttpServletResponse response, @RequestParam("instId") String instId) {
		try {
			// The single ? placeholder is the institution filter, and instId is passed to the
			// service with the SQL; rows are ordered by USER_ID.
			String sql = "select t1.USER_ID,t1.USER_CNAME,t1.ENABLED,t3.INST_NAME "
					+ "from jes_user t1 " + "left join jes_department t2 on t1.depart_id=t2.depart_id "
					+ "left join jes_inst t3 on t1.inst_id=t3.inst_id " + "where t1.inst_id=? " + "order by t1.user_id";
			String fileName = new StringBuffer()
					.append(DateUtil.getToday()
							+ "_"
							+ MessagesSupport.getMessage(
									"jes.web.c.sys.ListUserController.yhlb",
									null, "用户列表", null)).toString();
			userService.exportExtract(sql, response, fileName, instId);
		} catch (Exception e) {
			logger.error(
					"exportUserExcel(ExportUser, HttpServletResponse)", e);
			logger.error("", e);
		}
	}

	@RequestMapping(value = "getUserRoleTree.ajax", params = "f=BSYS.0203")
	@ResponseBody
	public List<TreeNodeModel> getUserRoleTree(
			@RequestParam("userId") String userId,
			@RequestParam("node") String node) {
		List<TreeNodeModel> nodeList = new LinkedList<TreeNodeModel>();
		// The tree loads lazily: the root gets two fixed children, P and D, with localised labels,
		// and each later request passes the id of the node being expanded.
		if ("root".equals(node)) {
			nodeList.add(new TreeNodeModel("P",
					MessagesSupport.getMessage(
							"jes.web.c.sys.ListUserController.gr", null, "个人", null),
					false, "star-full-icon", null));
			nodeList.add(new TreeNodeModel("D",
					MessagesSupport.getMessage(
							"jes.web.c.sys.ListUserController.bm", null, "部门", null),
					false, "star-full-icon", null));
		} else {
			// Node ids are pipe-joined paths starting at P or D, and the number of parts picks the
			// lookup: "P" calls getSsidByUserId, "P|X" calls getRoleIdByUserId("P", userId, "X"),
			// "P|X|Y" calls getResIdByUserId, and four or more parts call getResImpIdByUserId with
			// the first four, whose children are marked leaf.
			String[] nodeId = node.split("\\|");
			List<Entry<String, String>> idList = null;
			Boolean leaf = false;
			if (nodeId.length == 1) {
				idList = authorityService.getSsidByUserId(nodeId[0], userId);
			} else if (nodeId.length == 2) {
				idList = authorityService.getRoleIdByUserId(nodeId[0], userId,
						nodeId[1]);
			} else if (nodeId.length == 3) {
				idList = authorityService.getResIdByUserId(nodeId[0], userId,
						nodeId[1], nodeId[2]);
			} else {
				idList = authorityService.getResImpIdByUserId(nodeId[0],
						userId, nodeId[1], nodeId[2], nodeId[3]);
				leaf = true;
			}
			for (Entry<String, String> id : idList) {
				// Each child id appends its key to the parent id, so expanding "P|X" with key Y
				// yields "P|X|Y", one part deeper for the next request.
				nodeList.add(new TreeNodeModel(node + "|" + id.getKey(), id
						.getValue(), leaf, "star-full-icon", null));
			}
		}
		return nodeList;
	}

	/**
	 * 用户文件导入
	 */

	@RequestMapping(value = "importExcel.do", params = "f=BSYS.0203.importExcel")
	@ResponseBody
	public Object importExcel(@RequestParam("importPath") MultipartFile file) {
		Map<String, String> result = new HashMap<String, String>();
		Map<String, Integer> map = null;
		InputStream in = null;
		Workbook workbook = null;
		Sheet sheet = null;
		// Each failure path returns the JSON string of a failed EasyResult4FormSubmit rather than
		// throwing.
		if (file == null) {
			result.put("success", "false");
			return new EasyResult4FormSubmit(false, MessagesSupport.getMessage(
					"jes.web.c.sys.ListUserController.kwj", null,
					"您导入的是空文件", null) + "!").toJson();
		}
		String fileName = file.getOriginalFilename();
		// Only the name suffix is checked, and case-sensitively, so .XLS is rejected while .xls
		// and .xlsx pass.
		if (!(fileName.endsWith(".xls") || fileName.endsWith(".xlsx"))) {
			return new EasyResult4FormSubmit(false, MessagesSupport.getMessage(
					"jes.web.c.sys.ListUserController.gswj", null,
					"请导入后缀名为xls格式文件", null) + "!").toJson();
		}
		try {
			in = file.getInputStream();
			workbook = WorkbookFactory.create(in);
			sheet = workbook.getSheetAt(0);
		} catch (Exception e) {
			logger.error("importExcel(MultipartFile) - exception ignored", e); //$NON-NLS-1$
			return new EasyResult4FormSubmit(false, MessagesSupport.getMessage(
					"jes.web.c.sys.ListUserController.xccw", null,
					"程序错误，请重新导入", null) + "！").toJson();
		}

		// The sheet must pass validateIsUserInfo before import; an exception thrown during the
		// import gets the same not-user-data message.
		if (!userService.validateIsUserInfo(sheet)) {
			return new EasyResult4FormSubmit(false, MessagesSupport.getMessage(
					"jes.web.c.sys.ListUserController.bsyhsj", null,
					"您导入的不是用户相关数据", null) + "！").toJson();
		}
		
		try {
			map = userService.importUserExcel(sheet);
		} catch (Exception e) {
			logger.error("importUserExcel()", e); //$NON-NLS-1$
			return new EasyResult4FormSubmit(false, MessagesSupport.getMessage(
					"jes.web.c.sys.ListUserController.bsyhsj", null,
					"您导入的不是用户相关数据", null) + "！").toJson();
		}

		if (map != null) {

			// Success reports update plus insert as the total, so 3 updated and 5 inserted gives
			// 8; each count sits in a styled span, and the \' sequences leave a backslash before
			// each quote in the HTML text.
			return new EasyResult4FormSubmit(
					true,
					MessagesSupport
							.getMessage(
									"jes.web.c.sys.ListUserController.czcg",
									null, "操作成功,一共影响", null)
							+ "<span style=\\'float:right;color:#DC143C;font-size:14px;\\'>"
							+ String.valueOf(map.get("update") + map.get("insert"))
							+ "&nbsp;</span>"
							+ MessagesSupport.getMessage(
									"jes.web.c.sys.ListUserController.gxsj",
									null, "条,其中更新数据", null)
							+ "<span style=\\'float:right;color:#DC143C;font-size:14px;\\'>"
							+ map.get("update")
							+ "&nbsp;</span>"
							+ MessagesSupport.getMessage(
									"jes.web.c.sys.ListUserController.crsj",
									null, "条,插入数据", null)
							+ "<span style=\\'float:right;color:#DC143C;font-size:14px;\\'>"
							+ map.get("insert")
							+ "&nbsp;</span>"
							+ MessagesSupport.getMessage(
									"jes.web.c.sys.ListUserController.t", null,
									"条", null) + "!!!").toJson();

		} else {

			// A null map from the import is reported as an empty file.
			return new EasyResult4FormSubmit(false, MessagesSupport.getMessage(
					"jes.web.c.sys.ListUserController.kwj", null,
					"您导入的是空文件", null) + "！").toJson();
		}
	}

}
