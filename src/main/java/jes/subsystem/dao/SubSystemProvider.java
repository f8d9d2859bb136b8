/*
 * Builds the SQL for SubSystemMapper.querySub by letting JdbcUtil fill the ${condition} slot from
 * the condition map.
 */
package jes.subsystem.dao;

import java.util.Map;

import jes.utils.JdbcUtil;

public class SubSystemProvider {

	public String querySub(Map<String, String> mp) {
		return JdbcUtil.makeSqlCondition(mp, "select * from jes_sub_system where (1=1) ${condition} order by SS_ORDER, SS_ID");
	}
}
