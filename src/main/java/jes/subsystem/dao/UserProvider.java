/*
 * Builds listing and count SQL for UserMapper, either over jes_user alone or over a review view
 * that merges jes_user_eyes with live users that have no review row. Both wrap the source in a
 * left join to institution and department names and never select PASSWORD. A non-blank userId adds
 * InstProvider fragments before the select and after the condition.
 */
package jes.subsystem.dao;

import java.util.Map;

import jes.subsystem.s.EyesLogService;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

/** 用户条件查询：f.COLUMN:op 条件；有 userId 时只查其本机构及下级机构的用户(总行用户不限) */
public class UserProvider {

	/** jes_user 的列(不含密码) */
	static final String COLS = "USER_ID, USER_ENAME, USER_CNAME, INST_ID, DEPART_ID, TEL, MOBILE, ADDRESS, EMAIL, "
			+ "DESCRIPTION, CREATE_TIME, LAST_MODIFY_DATE, ENABLED, IS_USER_LOCKED, IS_DELETE, CHANGE_STATUS";

	private static final String USER = "(select " + COLS + " from jes_user)";

	public String select(Map<String, String> mp) {
		return make(mp, "select * from ", USER, " order by t.USER_ID");
	}

	public String count(Map<String, String> mp) {
		return make(mp, "select count(*) from ", USER, "");
	}

	/** 双人复核表；尚无复核记录的正式用户也列出(视为复核通过) */
	public String selectEyes(Map<String, String> mp) {
		return make(mp, "select * from ", eyesView(), " order by t.USER_ID");
	}

	public String countEyes(Map<String, String> mp) {
		return make(mp, "select count(*) from ", eyesView(), "");
	}

	/**
	 * Review rows come first through union all; a live user with no review row is added with
	 * operStatus "2", so each user appears once.
	 */
	private static String eyesView() {
		return "(select " + COLS + ", EYES_STAT from jes_user_eyes union all select " + COLS + ", '"
				+ EyesLogService.operStatus.get("2") + "' from jes_user x "
				+ "where not exists (select 1 from jes_user_eyes e where e.USER_ID = x.USER_ID))";
	}

	private static String make(Map<String, String> mp, String head, String table, String tail) {
		boolean limit = StringUtil.isNotBlank(mp.get("userId"));
		// The condition sits in the outer where of alias t, so it can filter on INST_NAME and
		// DEPART_NAME too; the left joins keep users whose institution or department is missing.
		String sql = (limit ? InstProvider.USER_INSTS : "") + head + "(select u.*, i.INST_NAME, d.DEPART_NAME from " + table
				+ " u left join jes_inst i on u.INST_ID = i.INST_ID left join jes_department d on u.DEPART_ID = d.DEPART_ID) t"
				+ " where (1=1) ${condition}" + (limit ? InstProvider.USER_SEES_INST : "") + tail;
		return JdbcUtil.makeSqlCondition(mp, sql);
	}
}
