/*
 * Builds SELECT texts over jes_work_days, passing each template and its filter map to
 * JdbcUtil.makeSqlCondition.
 */
package jes.ioc.dao.bsys;

import java.util.Map;

import jes.utils.JdbcUtil;

public class WorkDaysProvider {

	public String getWorkDays(Map<String, String> mp) {
		// (1=1) keeps the WHERE clause valid if the condition adds nothing.
		String sql = 
			"select SS_ID, CALENDAR_ID,DATE_VALUE, IS_WORK_DAY, DAY_INFO,DAY_OF_WEEK from jes_work_days where (1=1) ${condition} order by SS_ID,CALENDAR_ID,DATE_VALUE";
		return JdbcUtil.makeSqlCondition(mp, sql);
	}
	public String getWorkDaysCount(Map<String, String> mp) {
		String sql =
			"select count(*) from jes_work_days where (1=1) ${condition} ";
		return JdbcUtil.makeSqlCondition(mp, sql);
	}

}
