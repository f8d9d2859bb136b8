/*
 * Reads dictionary entries by type through DictionaryMapper and adds missing type header rows,
 * reporting a failure as false instead of an exception.
 */
package jes.subsystem.s;

import java.util.List;
import java.util.Map;

import jes.subsystem.dao.DictionaryMapper;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 数据字典服务 */
@Service
public class DictionaryService {
	private static final Logger logger = Logger.getLogger(DictionaryService.class);

	@Autowired
	private DictionaryMapper dictionaryMapper;

	/**
	 * 某类型的字典项 (DICT_KEY, DICT_VALUE)。
	 * 缓存在 DictionaryMapper 命名空间的二级缓存中，字典经该 mapper 增删改时自动清空。
	 */
	public List<Map<String, String>> getDictListFromCache(String type) {
		return dictionaryMapper.getDictList(type);
	}

	/** 为使用中但没有 'DICTIONARY_KEY' 行的字典类型补一行，成功返回 true */
	public boolean supplyDictType() {
		// Only runtime exceptions are caught and logged; the logged count is the number of rows
		// the mapper reports as added, which can be zero.
		try {
			int n = dictionaryMapper.supplyDictType();
			logger.info("supplyDictType: " + n + " type(s) added");
			return true;
		} catch (RuntimeException e) {
			logger.error("supplyDictType", e);
			return false;
		}
	}
}
