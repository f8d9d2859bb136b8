package jes.subsystem.s;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jes.pub.runtime.LoginManager;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 四眼原则（经办/复核）操作日志 jes_eyes_log
 */
@Service
public class EyesLogService {

	/** 复核步骤 -> 存入 EYES_STAT / OPER_STAT 的状态值：1 经办，2 复核通过，3 复核退回 */
	public static final Map<String, String> operStatus;
	static {
		// Each step maps to itself; callers go through this map, so a value changed here changes
		// what is written.
		Map<String, String> m = new HashMap<String, String>();
		m.put("1", "1");
		m.put("2", "2");
		m.put("3", "3");
		// Read-only: any put on operStatus throws.
		operStatus = Collections.unmodifiableMap(m);
	}

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * 记录一次经办
	 * @param operType 操作类型（4 增加角色成员，5 删除角色成员，6 增加角色资源，7 删除角色资源 ...）
	 * @param keys 被操作记录的主键（存为JSON）
	 * @param desc 操作描述
	 * @param ssId 子系统
	 */
	public int eyesLogAdd(String operType, Map<String, ?> keys, String desc, String ssId) {
		// LOG_ID is a dashless UUID (32 hex characters); a new entry always gets the step "1"
		// status and the current login user.
		return jdbcTemplate.update("insert into jes_eyes_log (LOG_ID, OPER_TYPE, OPER_KEY, OPER_DESC, OPER_STAT, "
				+ "OPER_USER, OPER_TIME, SS_ID) values (?, ?, ?, ?, ?, ?, ?, ?)",
				UUID.randomUUID().toString().replace("-", ""), operType, StringUtil.jsonFromObject(keys), desc,
				operStatus.get("1"), LoginManager.getUserId(), DateUtil.getNowTime(), ssId);
	}
}
