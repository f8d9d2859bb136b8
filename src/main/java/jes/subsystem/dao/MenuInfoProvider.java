/*
 * Builds menu queries over a derived table that joins each menu to its subsystem name and parent
 * menu name. Filters and ordering can then use SS_NAME and PARENTNAME like ordinary columns. The
 * count and list queries share one where method.
 */
package jes.subsystem.dao;

import java.util.Map;

import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

/**
 * 菜单查询：f.COLUMN:op 条件作用于下面子查询的列，
 * 另读 ssId (相等)、menuId / menuName (包含)。
 */
public class MenuInfoProvider {

	/**
	 * The parent is matched on the same SS_ID and MENU_ID = PARENT_ID. A root menu or a missing
	 * parent gives a null PARENTNAME.
	 */
	private static final String MENU_SQL = "select * from (select m.SS_ID, s.SS_NAME, m.MENU_ID, m.MENU_NAME, m.PARENT_ID,"
			+ " p.MENU_NAME PARENTNAME, m.MENU_URL, m.MENU_ORDER, m.MENU_VISIBLE from jes_menu_info m"
			+ " left join jes_sub_system s on s.SS_ID = m.SS_ID"
			+ " left join jes_menu_info p on p.SS_ID = m.SS_ID and p.MENU_ID = m.PARENT_ID) t where (1=1) ${condition}";

	/**
	 * The bound filters are added before makeSqlCondition runs. For example, menuName "user"
	 * appends MENU_NAME like concat('%', #{menuName}, '%'), which matches any name containing
	 * "user".
	 */
	private String where(Map<String, String> mp) {
		StringBuilder sb = new StringBuilder(MENU_SQL);
		if (StringUtil.isNotBlank(mp.get("ssId"))) {
			sb.append(" and SS_ID = #{ssId,jdbcType=VARCHAR}");
		}
		if (StringUtil.isNotBlank(mp.get("menuId"))) {
			sb.append(" and MENU_ID like concat('%', #{menuId,jdbcType=VARCHAR}, '%')");
		}
		if (StringUtil.isNotBlank(mp.get("menuName"))) {
			sb.append(" and MENU_NAME like concat('%', #{menuName,jdbcType=VARCHAR}, '%')");
		}
		return JdbcUtil.makeSqlCondition(mp, sb.toString());
	}

	public String selectCount(Map<String, String> mp) {
		// Wraps the unordered query and aliases it c, so the count covers exactly the rows the
		// list returns.
		return "select count(*) from (" + where(mp) + ") c";
	}

	public String selectMenuList(Map<String, String> mp) {
		return where(mp) + " order by SS_ID, PARENT_ID, MENU_ORDER, MENU_ID";
	}
}
