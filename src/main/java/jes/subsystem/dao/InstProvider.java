package jes.subsystem.dao;

import java.util.Map;

import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

/**
 * 机构条件查询：f.COLUMN:op 条件
 */
public class InstProvider {

	/** userId 所在机构及其全部下级机构 PI(最多50层，防止机构数据成环) */
	static final String USER_INSTS = "with recursive PI(INST_ID, LVL) as (select INST_ID, 0 from jes_user where USER_ID = #{userId} "
			+ "union all select i.INST_ID, PI.LVL + 1 from jes_inst i, PI where i.PARENT_INST_ID = PI.INST_ID and PI.LVL < 50) ";
	/** t.INST_ID 为 userId 可见的机构：总行用户看全部，其余只看 PI 中的机构 */
	static final String USER_SEES_INST = " and (t.INST_ID in (select INST_ID from PI) or exists (select 1 from jes_user hu, jes_inst hi "
			+ "where hu.USER_ID = #{userId} and hi.INST_ID = hu.INST_ID and hi.HEADQUARTERS_FLAG = 'Y'))";

	/** 有 userId 时只查该用户可见的机构 */
	public String selectByCondition2(Map<String, String> mp) {
		// A missing or blank userId applies no visibility filter and returns every institution.
		boolean limit = StringUtil.isNotBlank(mp.get("userId"));
		// The recursive CTE must begin the statement, so USER_INSTS goes first. USER_SEES_INST
		// comes after ${condition} and refers to alias t. PI holds the user's institution at level
		// 0, its children at 1, and so on up to level 50.
		String sql = (limit ? USER_INSTS : "") + "select * from jes_inst t where (1=1) ${condition}"
				+ (limit ? USER_SEES_INST : "") + " order by t.INST_ID";
		return JdbcUtil.makeSqlCondition(mp, sql);
	}

	public String selectAuthInstMapping(Map<String, String> mp) {
		// Columns named in dynamic_fields are part of subquery t, so conditions and ordering can
		// refer to them.
		return JdbcUtil.makeSqlCondition(mp, "select * from " + mapping(mp) + " where (1=1) ${condition} order by INST_ID");
	}

	public String selectAuthInstMappingCount(Map<String, String> mp) {
		return JdbcUtil.makeSqlCondition(mp, "select count(*) from " + mapping(mp) + " where (1=1) ${condition}");
	}

	/** 机构左连接对照表，对照列为调用方给出的 dynamic_fields */
	private static String mapping(Map<String, String> mp) {
		// A blank value selects only the four base columns.
		String fields = mp.get("dynamic_fields");
		return "(select a.INST_ID, a.INST_NAME, a.LEGAL_PERSON_CODE, a.INST_REGION"
				+ (StringUtil.isBlank(fields) ? "" : ", " + fields)
				+ " from jes_inst a left join jes_inst_mapping b on a.INST_ID = b.INST_ID) t";
	}
}
