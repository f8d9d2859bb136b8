/*
 * Lists subsystems from SubSystemMapper in three shapes. All subsystems come back as SS_ID/SS_NAME
 * maps, the selectSubsystem rows as ssId/ssName maps, and the menu-visible subset of all rows as
 * entities.
 */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jes.pub.entity.SubSystem;
import jes.subsystem.dao.SubSystemMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 子系统信息
 */
@Service
public class SubSystemService {

	@Autowired
	private SubSystemMapper subSystemMapper;

	/** 全部子系统的 SS_ID、SS_NAME */
	public List<HashMap<String, String>> getSsId() {
		// Keys here are upper-case column names but camelCase in getSubSysInfos, so callers must
		// use the matching spelling.
		List<HashMap<String, String>> result = new LinkedList<HashMap<String, String>>();
		for (SubSystem ss : subSystemMapper.selectAllSubSystem()) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("SS_ID", ss.getSsId());
			m.put("SS_NAME", ss.getSsName());
			result.add(m);
		}
		return result;
	}

	/** 子系统的 ssId、ssName，不含集团子系统 */
	public List<HashMap<String, Object>> getSubSysInfos() {
		List<HashMap<String, Object>> result = new LinkedList<HashMap<String, Object>>();
		for (SubSystem ss : subSystemMapper.selectSubsystem()) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put("ssId", ss.getSsId());
			m.put("ssName", ss.getSsName());
			result.add(m);
		}
		return result;
	}

	/** 菜单中显示的子系统(SS_MENU_VISIBLE 为 Y) */
	public List<SubSystem> getMenuList() {
		List<SubSystem> result = new LinkedList<SubSystem>();
		for (SubSystem ss : subSystemMapper.selectAllSubSystem()) {
			// Only an exact upper-case Y passes; null, lower case or any other flag leaves the
			// subsystem out.
			if ("Y".equals(ss.getSsMenuVisible())) {
				result.add(ss);
			}
		}
		return result;
	}
}
