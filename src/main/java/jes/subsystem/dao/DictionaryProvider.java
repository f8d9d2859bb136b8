/*
 * Builds SQL for DictionaryMapper's four provider queries. Each starts from a fixed template whose
 * ${condition} marker JdbcUtil.makeSqlCondition fills from the caller's map.
 */
package jes.subsystem.dao;

import java.util.Map;

import jes.utils.JdbcUtil;

/** 字典项查询条件 (f.COLUMN:op) */
public class DictionaryProvider {

	/**
	 * Ends with where (1=1) so that dictionaryType can append "and DICT_TYPE = ..." directly.
	 */
	private static final String COLS = "select DICT_TYPE, DICT_KEY, DICT_VALUE, SS_ID from jes_dictionary where (1=1) ";

	public String listDictionaries(Map<String, String> mp) {
		return JdbcUtil.makeSqlCondition(mp, COLS + "${condition} order by DICT_TYPE, DICT_KEY");
	}

	/**
	 * Uses the same filter as listDictionaries without the ordering, so totals and pages agree.
	 */
	public String countDictionaries(Map<String, String> mp) {
		return JdbcUtil.makeSqlCondition(mp, "select count(*) from jes_dictionary where (1=1) ${condition}");
	}

	/** 字典类型: DICT_TYPE 为 'DICTIONARY_KEY' 的行 */
	public String dictionaryType(Map<String, String> mp) {
		return JdbcUtil.makeSqlCondition(mp, COLS + "and DICT_TYPE = 'DICTIONARY_KEY' ${condition} order by DICT_KEY");
	}

	/**
	 * Mirrors dictionaryType's fixed type filter so that its total matches those pages.
	 */
	public String countDictionaryTypes(Map<String, String> mp) {
		return JdbcUtil.makeSqlCondition(mp,
				"select count(*) from jes_dictionary where DICT_TYPE = 'DICTIONARY_KEY' ${condition}");
	}
}
