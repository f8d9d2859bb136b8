/*
 * Builds the filtered, ordered list query for FileExpandMapper and wraps that same query to count
 * it.
 */
package jes.subsystem.dao;

import java.util.Map;

import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

/** 文件分页查询：ssId, fileKey, fileName, filePath, fileDesc 按 LIKE 过滤(值由调用方加 %)，另加 f.COLUMN:op 条件 */
public class FileExpandProvider {

	/**
	 * Each pair is a map key and its column. A non-blank value adds "COLUMN like #{key}". For
	 * example, fileName "%rep%" gives FILE_NAME like #{fileName,jdbcType=VARCHAR} with that value
	 * bound.
	 */
	private static final String[][] FIELDS = { { "ssId", "SS_ID" }, { "fileKey", "FILE_KEY" },
			{ "fileName", "FILE_NAME" }, { "filePath", "FILE_PATH" }, { "fileDesc", "FILE_DESC" } };

	public String listPageByMap(Map<String, String> mp) {
		StringBuilder sql = new StringBuilder("select SS_ID, FILE_KEY, FILE_NAME, FILE_PATH, FILE_DESC, FILE_LENGTH, "
				+ "LAST_MODIFY_DATE from jes_file_expand where (1=1) ${condition}");
		for (String[] f : FIELDS) {
			// Blank or missing values add no LIKE filter, so a map with none of these keys applies
			// only the ${condition} part.
			if (StringUtil.isNotBlank(mp.get(f[0]))) {
				sql.append(" and ").append(f[1]).append(" like #{").append(f[0]).append(",jdbcType=VARCHAR}");
			}
		}
		sql.append(" order by SS_ID, FILE_KEY");
		return JdbcUtil.makeSqlCondition(mp, sql.toString());
	}

	public String countByMap(Map<String, String> mp) {
		// Counts by wrapping the full list query, so the total follows exactly the same filters.
		return "select count(*) from (" + listPageByMap(mp) + ")";
	}
}
