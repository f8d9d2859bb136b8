/*
 * Serves the department maintenance screen: one request renders a script template into a generic
 * view, and four ajax endpoints list, delete, edit and add departments through
 * DepartmentManagerService. Deletion replies with a status code string. Edit and add reply with a
 * map whose "success" entry is "true" or "false". Both edit and add first look up the stored
 * record by department id and only write when that check passes.
 */
package jes.ioc.web.c.bsys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.validation.Valid;

import jes.ioc.entity.sys.Department;
import jes.ioc.s.bsys.DepartmentManagerService;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DepartmentController {
	private static final Logger logger = Logger
			.getLogger(DepartmentController.class);
	@Autowired
	private DepartmentManagerService departmentManagerService;

	// 跳转到页面
	@RequestMapping(value = "department.do", params = "f=BSYS.0202")
	public String viewDepartmentPage(ModelMap map) {
		// The template is merged with the same model map it is then stored in, so anything put
		// into the map earlier is visible to the template. The result is served through the
		// nojsp4jsDownload view.
		map.put("jsContent",
				TextTemplateUtil.mergingByClassPath("vm/bsys/department.vm",
						map));
		return "nojsp4jsDownload";
	}

	// 获取部门信息
	@RequestMapping(value = "listDepart.ajax", params = "f=BSYS.0202")
	@ResponseBody
	public HashMap<String, Object> listDepart() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<Department> listDepart = departmentManagerService.list();
		map.put("listDepart", listDepart);
		return map;
	}

	// 删除部门
	@RequestMapping(value = "deleteDepart.ajax", params = "f=BSYS.0202.remove")
	@ResponseBody
	public String deleteDepart(@RequestParam("departId") String departId) {
		try {
			// An empty id string skips the service and answers "0". A comma list such as "a,b"
			// splits into two ids and goes to deleteByIds, while a single id goes to delete as the
			// raw parameter. Replies are "1" when rows were removed, "0" when none were, and "2"
			// when an exception was logged.
			if (departId.length() > 0) {
				String[] ids = departId.split(",");
				int result = 0;
				if (ids.length > 1) {
					result = departmentManagerService.deleteByIds(ids);
				} else {
					result = departmentManagerService.delete(departId);
				}
				if (result > 0) {
					return "1";
				} else {
					return "0";
				}

			}
			return "0";
		} catch (Exception e) {
			logger.error("removeFileById(String ids)", e);
			return "2";
		}
	}

	// 编辑部门
	@RequestMapping(value = "editDepart.ajax", params = "f=BSYS.0202.edit", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> editDepart(@Valid Department department) {
		Map<String, String> map = new HashMap<String, String>();
		Department d = departmentManagerService.selectById(department
				.getDepartId());
		// && binds tighter than ||, so the reply is false when the department is missing. It is
		// also false when name, headquarters flag and manager flag all equal the stored values, so
		// only a real change to one of them reaches update.
		if (d == null || Objects.equals(d.getDepartName(), department.getDepartName())
				&& Objects.equals(d.getHeadquartersOnly(),
						department.getHeadquartersOnly())
				&& Objects.equals(d.getManagerOnly(), department.getManagerOnly())) {
			map.put("success", "false");

		} else {
			departmentManagerService.update(department);
			map.put("success", "true");

		}
		return map;
	}

	// 增加部门
	@RequestMapping(value = "addDepart.ajax", params = "f=BSYS.0202.add", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> addDepart(@Valid Department department) {
		Map<String, String> map = new HashMap<String, String>();
		Department d = departmentManagerService.selectById(department
				.getDepartId());
		// Adding is refused when a department with the same id already exists.
		if (d == null) {
			departmentManagerService.add(department);
			map.put("success", "true");
		} else {
			map.put("success", "false");
		}
		return map;
	}

}
