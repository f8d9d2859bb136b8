/*
 * Manages users across the main table and a review table, switched by two settings read on each
 * call. With BSYS_FOUR_EYES_SENIOR=Y, new users, edits and imports go to the review table and
 * write eyes log entries, and an approved review status merges the row into the main table. With
 * BSYS_FOUR_EYES=Y, enable, lock and delete-flag changes are stored as pending COLUMN:value text
 * until auditPass or auditNotPass. Paging and counts delegate to UserMapper with f.column:op maps,
 * export hands TITLES and FIELDS to ExcelExportService, and import checks its header against
 * TITLES.
 */
package jes.subsystem.s;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.pub.entity.Inst;
import jes.pub.entity.User;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.JesConfig;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.UserMapper;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.MapUtil;
import jes.utils.Poi4ExcelUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户管理。BSYS_FOUR_EYES_SENIOR=Y 时用户的增改删走复核表 jes_user_eyes 并记经办日志，
 * 复核通过(EYES_STAT 为 operStatus("2"))才写入 jes_user；BSYS_FOUR_EYES=Y 时用户安全页的状态变更先记入 CHANGE_STATUS 待复核。
 */
@Service
public class UserService {

	/** 用户导出/导入的列及标题(导入文件的标题行须与导出的一致) */
	static final List<String> FIELDS = Arrays.asList("USER_ID", "USER_ENAME", "USER_CNAME", "INST_ID", "DEPART_ID",
			"TEL", "MOBILE", "ADDRESS", "EMAIL", "DESCRIPTION", "CREATE_TIME", "LAST_MODIFY_DATE");
	/**
	 * Entries line up with FIELDS by index: validateIsUserInfo checks header cell i against
	 * TITLES[i], and importUserExcel stores column i under FIELDS[i], so the two lists must change
	 * together.
	 */
	static final List<String> TITLES = Arrays.asList("用户编号", "英文名", "中文名", "所属机构", "所属部门",
			"电话", "手机", "地址", "电子邮件", "描述", "创建时间", "最后修改时间");

	@Autowired
	private UserMapper userMapper;
	@Autowired
	private InstMapper instMapper;
	@Autowired
	private ExcelExportService excelExportService;
	@Autowired
	private EyesLogService eyesLogService;

	/** 新增用户；用户编号已存在(正式表或复核表)时失败 */
	public EasyResult4FormSubmit addUser(User user) {
		String id = user.getUserId();
		if (StringUtil.isBlank(id)) {
			return new EasyResult4FormSubmit(false, msg("yhbhbnwk", "用户编号不能为空"));
		}
		// Both tables are checked so an id still waiting in review cannot be added a second time.
		if (userMapper.selectByPrimaryKey(id) != null || userMapper.selectByPrimaryKeyEyes(id) != null) {
			return new EasyResult4FormSubmit(false, msg("yhyjcz", "用户已存在") + "：" + id);
		}
		user.setCreateTime(DateUtil.getNowTime());
		// The password is encrypted before insertNew, which then chooses between the review and
		// the main table.
		user.encryptPassword();
		insertNew(user);
		return new EasyResult4FormSubmit();
	}

	/** 删除用户(正式表与复核表) */
	public int deleteUser(String userId) {
		// The user is read before deleting so the log can carry the name. Rows go from both tables
		// in every mode, but a log entry is written only in senior mode and only if the user
		// existed.
		User u = selectByPrimaryKey(userId);
		int n = userMapper.deleteByPrimaryKey(userId) + userMapper.deleteByPrimaryKeyEyes(userId);
		if (u != null && isSenior()) {
			eyesLog("3", u, msg("scyh", "删除用户"));
		}
		return n;
	}

	/** 正式表的用户，没有时取复核表的 */
	public User selectByPrimaryKey(String userId) {
		User u = userMapper.selectByPrimaryKey(userId);
		return u != null ? u : userMapper.selectByPrimaryKeyEyes(userId);
	}

	/** 更新正式表；复核通过(eyesStat 为通过值)时把复核表中的该用户写入正式表(新用户则插入) */
	public int updateByPrimaryKeySelective(User user) {
		// The merge needs all three conditions: senior mode, eyesStat equal to the approved status
		// operStatus 2, and a review row for the id. In any other case the main table is updated
		// directly with a fresh modify time.
		if (isSenior() && EyesLogService.operStatus.get("2").equals(user.getEyesStat())
				&& userMapper.selectByPrimaryKeyEyes(user.getUserId()) != null) {
			return userMapper.mergeEyesToUser(user.getUserId());
		}
		user.setLastModifyDate(DateUtil.getNowTime());
		return userMapper.updateByPrimaryKeySelective(user);
	}

	/** 更新复核表(经办)：未给出 eyesStat 时为经办状态；复核表还没有的正式用户先复制过去 */
	public int updateByPrimaryKeyEyes(User user) {
		if (StringUtil.isBlank(user.getEyesStat())) {
			user.setEyesStat(EyesLogService.operStatus.get("1"));
		}
		user.setLastModifyDate(DateUtil.getNowTime());
		// The copy runs before the selective update so a user found only in the main table gets a
		// review row for the update to hit; the log is written only when a row changed.
		userMapper.copyUserToEyes(user.getUserId(), user.getEyesStat());
		int n = userMapper.updateByPrimaryKeySelectiveEyes(user);
		if (n > 0) {
			eyesLog("2", user, stepText(user.getEyesStat()));
		}
		return n;
	}

	/** 复核提交：每个用户按其 eyesStat 置复核表状态，通过的写入正式表 */
	@Transactional
	public EasyResult4FormSubmit submitEyesUser(List<User> users) {
		int n = 0;
		for (User u : users) {
			// Users with a blank status, or with no review row, are skipped and not counted.
			User e = StringUtil.isBlank(u.getEyesStat()) ? null : userMapper.selectByPrimaryKeyEyes(u.getUserId());
			if (e == null) {
				continue;
			}
			User s = new User();
			s.setUserId(e.getUserId());
			s.setEyesStat(u.getEyesStat());
			userMapper.updateByPrimaryKeySelectiveEyes(s);
			if (EyesLogService.operStatus.get("2").equals(u.getEyesStat())) {
				userMapper.mergeEyesToUser(e.getUserId());
			}
			eyesLog("2", e, stepText(u.getEyesStat()));
			n++;
		}
		// Runs in one transaction, so a failure rolls back every user. The result reports success
		// only when at least one user was processed, and the count is appended to the message.
		return new EasyResult4FormSubmit(n > 0, msg("fhtj", "已提交复核") + "：" + n);
	}

	/** 批量移动用户所属机构(逗号分隔的用户编号)，返回移动的用户数 */
	public int updateUserInstId(String commaIds, String instId) {
		int n = 0;
		// Ids are split on commas and trimmed, so "u1, u2" gives u1 and u2. The mode is read again
		// for each id, and the sum counts rows reported by the chosen update.
		for (String id : commaIds.split(",")) {
			User u = new User();
			u.setUserId(id.trim());
			u.setInstId(instId);
			n += isSenior() ? updateByPrimaryKeyEyes(u) : updateByPrimaryKeySelective(u);
		}
		return n;
	}

	/** 该机构下的用户数 */
	public int selectUsersByInstId(String instId) {
		return userMapper.countByInstId(instId);
	}

	/** 分页取某机构的用户 */
	public List<HashMap<String, String>> getUserByPage(int start, int limit, String instId) {
		return userMapper.queryUser(new RowBounds(start, limit), instCondition(instId));
	}

	public List<HashMap<String, String>> getUserByPageEyes(int start, int limit, String instId) {
		return userMapper.queryUserEyes(new RowBounds(start, limit), instCondition(instId));
	}

	public int getCount(String instId) {
		return userMapper.selectUserCountByCondition(instCondition(instId));
	}

	public int getCountEyes(String instId) {
		return userMapper.countUserEyes(instCondition(instId));
	}

	/** 条件分页查询(f.COLUMN:op；有 userId 时只查其可见机构的用户) */
	public List<HashMap<String, String>> queryUser(int start, int limit, Map<String, String> condition) {
		return userMapper.queryUser(new RowBounds(start, limit), condition);
	}

	public List<HashMap<String, String>> queryUserEyes(int start, int limit, Map<String, String> condition) {
		return userMapper.queryUserEyes(new RowBounds(start, limit), condition);
	}

	public int getCountByCondition(Map<String, String> condition) {
		return userMapper.selectUserCountByCondition(condition);
	}

	public int getCountByConditionEyes(Map<String, String> condition) {
		return userMapper.countUserEyes(condition);
	}

	/** 全部机构(供机构树) */
	public List<Inst> getInstTree() {
		return instMapper.selectAll();
	}

	/** 导出用户(标题行即导入文件的标题行) */
	public void export(String sql, HttpServletResponse response, String fileName) {
		excelExportService.export(sql, response, fileName, TITLES, FIELDS);
	}

	/** 导出某机构的用户摘要，sql 中的 ? 为机构号 */
	public void exportExtract(String sql, HttpServletResponse response, String fileName, String instId) {
		// Builds a single sheet named after the file with four fixed columns; instId is the only
		// bind value for the ? in sql.
		excelExportService.export(new String[] { sql }, response, fileName, Collections.singletonList(fileName),
				Collections.singletonList(Arrays.asList("用户编号", "中文名", "是否启用", "所属机构")),
				Collections.singletonList(Arrays.asList("USER_ID", "USER_CNAME", "ENABLED", "INST_NAME")),
				Collections.singletonList(new Object[] { instId }));
	}

	/** 首行是否用户导出的标题行 */
	public boolean validateIsUserInfo(Sheet sheet) {
		Row head = sheet == null ? null : sheet.getRow(0);
		if (head == null) {
			return false;
		}
		for (int i = 0; i < TITLES.size(); i++) {
			if (!cellText(head, i).equals(TITLES.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** 导入用户：已有的更新，没有的新增；返回 {update, insert}，没有数据行时为 null */
	@Transactional
	public Map<String, Integer> importUserExcel(Sheet sheet) {
		int update = 0, insert = 0;
		boolean senior = isSenior();
		// Row 0 is the header, so data starts at 1, and getLastRowNum is inclusive; missing rows
		// end up with no USER_ID and are skipped.
		for (int r = 1; r <= sheet.getLastRowNum(); r++) {
			Row row = sheet.getRow(r);
			Map<String, String> values = new HashMap<String, String>();
			for (int i = 0; row != null && i < FIELDS.size(); i++) {
				String v = cellText(row, i);
				// Empty cells are left out, so the matching bean properties stay unset instead of
				// becoming empty strings.
				if (!v.isEmpty()) {
					values.put(FIELDS.get(i), v);
				}
			}
			String id = values.get("USER_ID");
			if (StringUtil.isBlank(id)) {
				continue;
			}
			User u = new User();
			MapUtil.toJavaBean(u, values);
			// Outside senior mode only the main table decides whether a row is an update; in
			// senior mode a pending review row also counts.
			if (userMapper.selectByPrimaryKey(id) != null || (senior && userMapper.selectByPrimaryKeyEyes(id) != null)) {
				if (senior) {
					updateByPrimaryKeyEyes(u);
				} else {
					updateByPrimaryKeySelective(u);
				}
				update++;
			} else {
				// A CREATE_TIME from the sheet is kept; only a missing one is set to now.
				u.setCreateTime(StringUtil.nvl(u.getCreateTime(), DateUtil.getNowTime()));
				insertNew(u);
				insert++;
			}
		}
		// Returning null rather than zero counts tells the caller that no row had a user id.
		return update + insert == 0 ? null : new EasyMap<String, Integer>().putValue("update", update).putValue("insert", insert);
	}

	/** 启用/禁用 */
	public String changeUserEnabled(String userId, String enabled) {
		return changeStatus(userId, "ENABLED", enabled);
	}

	/** 锁定/解锁 */
	public String changeUserLocked(String userId, String isUserLocked) {
		return changeStatus(userId, "IS_USER_LOCKED", isUserLocked);
	}

	/** 删除/恢复(IS_DELETE 标志) */
	public String changeUserDelete(String userId, String isDelete) {
		return changeStatus(userId, "IS_DELETE", isDelete);
	}

	/** 复核通过：执行用户待复核的变更(须与 changeStatus 一致)并清除 */
	public String auditPass(String userId, String changeStatus) {
		if (!isPending(userId, changeStatus)) {
			return msg("wdfhbg", "没有待复核的变更");
		}
		// The split keeps at most two parts, so a value containing a colon stays whole:
		// IS_DELETE:a:b gives column IS_DELETE and value a:b.
		String[] p = changeStatus.split(":", 2);
		applyStatus(userId, p[0], p.length > 1 ? p[1] : null);
		// The pending change is cleared only after it has been applied.
		userMapper.updateChangeStatus(userId, null);
		return msg("fhtg", "复核通过");
	}

	/** 复核不通过：清除用户待复核的变更 */
	public String auditNotPass(String userId, String changeStatus) {
		if (!isPending(userId, changeStatus)) {
			return msg("wdfhbg", "没有待复核的变更");
		}
		userMapper.updateChangeStatus(userId, null);
		return msg("fhbtg", "复核不通过");
	}

	/** BSYS_FOUR_EYES=Y 时记为待复核的变更 "列名:值"，否则直接修改 */
	private String changeStatus(String userId, String column, String value) {
		User u = userMapper.selectByPrimaryKey(userId);
		if (u == null) {
			return msg("yhbcz", "用户不存在");
		}
		if ("Y".equals(JesConfig.getConfigValue("BSYS_FOUR_EYES", "N"))) {
			// Stored as COLUMN:value, for example ENABLED:N, which auditPass later splits back.
			userMapper.updateChangeStatus(userId, column + ":" + value);
			return msg("ytjdfh", "已提交，等待复核");
		}
		applyStatus(userId, column, value);
		return msg("czcg", "操作成功");
	}

	/** changeStatus 是否为该用户待复核的变更 */
	private boolean isPending(String userId, String changeStatus) {
		User u = userMapper.selectByPrimaryKey(userId);
		// The caller must send back the exact stored text, so a change that was replaced in the
		// meantime is refused.
		return u != null && changeStatus != null && changeStatus.equals(u.getChangeStatus());
	}

	private int applyStatus(String userId, String column, String value) {
		User s = new User();
		s.setUserId(userId);
		if ("ENABLED".equals(column)) {
			s.setEnabled(value);
		} else if ("IS_USER_LOCKED".equals(column)) {
			s.setIsUserLocked(value);
		} else if ("IS_DELETE".equals(column)) {
			s.setIsDelete(value);
		} else {
			// Any other column name changes nothing and returns 0.
			return 0;
		}
		s.setLastModifyDate(DateUtil.getNowTime());
		return userMapper.updateByPrimaryKeySelective(s);
	}

	/** 新用户：双人复核时进复核表并记经办日志，否则进正式表 */
	private void insertNew(User user) {
		user.setLastModifyDate(DateUtil.getNowTime());
		if (isSenior()) {
			// New rows in senior mode start in the submitted status operStatus 1 and are logged as
			// operation type 1.
			user.setEyesStat(EyesLogService.operStatus.get("1"));
			userMapper.insertSelectiveEyes(user);
			eyesLog("1", user, msg("xzyh", "新增用户"));
		} else {
			userMapper.insertSelective(user);
		}
	}

	private static Map<String, String> instCondition(String instId) {
		return new EasyMap<String, String>().putValue("f.INST_ID:eq", instId);
	}

	private static String cellText(Row row, int i) {
		// A missing cell reads as an empty string, and surrounding spaces are trimmed before
		// header comparison or import.
		return StringUtil.nvl(Poi4ExcelUtil.getCellValue(row.getCell(i)), "").trim();
	}

	private static boolean isSenior() {
		return "Y".equals(JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N"));
	}

	/** 经办日志(操作类型 1 新增用户，2 修改/复核用户，3 删除用户) */
	private void eyesLog(String operType, User u, String desc) {
		eyesLogService.eyesLogAdd(operType, MapUtil.mapAnyString(new String[] { "USER_ID", u.getUserId() }),
				StringUtil.idNameText(u.getUserId(), u.getUserCname()) + desc, "BSYS");
	}

	private static String stepText(String eyesStat) {
		if (EyesLogService.operStatus.get("2").equals(eyesStat)) {
			return msg("fhtg", "复核通过");
		}
		// Status 2 reads as approved and 3 as returned; any other value, null included, reads as a
		// plain modification.
		return EyesLogService.operStatus.get("3").equals(eyesStat) ? msg("fhth", "复核退回") : msg("xgyh", "修改用户");
	}

	private static String msg(String code, String text) {
		// Keys are prefixed with this class name, and the null locale lets MessagesSupport use the
		// logged-in user's language.
		return MessagesSupport.getMessage("jes.subsystem.s.UserService." + code, null, text, null);
	}
}
