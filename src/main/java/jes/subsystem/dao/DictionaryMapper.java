/*
 * Reads and writes jes_dictionary, where rows with DICT_TYPE 'DICTIONARY_KEY' name the types and
 * other rows hold each type's keys and values. Paged list and count queries take a RowBounds and a
 * condition map, and their SQL comes from DictionaryProvider. insertSelective and
 * updateByPrimaryKey have no annotation here, so their statements come from the mapper XML.
 */
package jes.subsystem.dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.Dictionary;
import jes.pub.entity.DictionaryKey;

import org.apache.ibatis.annotations.CacheNamespaceRef;
import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * 数据字典 (jes_dictionary)。本命名空间带二级缓存(见 DictionaryMapper.xml)，只有 getDictList 使用它
 * (其余查询 useCache = false，其结果会被调用方修改)；任何增删改都会清空缓存，DictionaryService.getDictListFromCache 依赖于此。
 */
@CacheNamespaceRef(DictionaryMapper.class)
public interface DictionaryMapper {

	/** 字典项分类 */
	@Options(useCache = false)
	@Select("select DICT_KEY, DICT_VALUE from jes_dictionary where DICT_TYPE = 'DICTIONARY_KEY' order by DICT_KEY")
	List<HashMap<String, String>> getKeyValue();

	/**
	 * The RowBounds selects the page, while the map alone shapes the SQL.
	 */
	@Options(useCache = false)
	@SelectProvider(type = DictionaryProvider.class, method = "listDictionaries")
	List<HashMap<String, String>> listDictionaries(RowBounds rb, Map<String, String> condition);

	/**
	 * Pass the same map as to listDictionaries so that the total matches the pages.
	 */
	@Options(useCache = false)
	@SelectProvider(type = DictionaryProvider.class, method = "countDictionaries")
	int countDictionaries(Map<String, String> condition);

	/**
	 * BaseResultMap is defined in the namespace XML, so rows map to Dictionary objects there.
	 */
	@Options(useCache = false)
	@SelectProvider(type = DictionaryProvider.class, method = "dictionaryType")
	@ResultMap("BaseResultMap")
	List<Dictionary> dictionaryType(RowBounds rb, Map<String, String> condition);

	/**
	 * Counts type rows under the same map, giving the total for dictionaryType's pages.
	 */
	@Options(useCache = false)
	@SelectProvider(type = DictionaryProvider.class, method = "countDictionaryTypes")
	int countDictionaryTypes(Map<String, String> condition);

	/**
	 * Both parts of the key must match. The result is null when no row exists.
	 */
	@Options(useCache = false)
	@Select({ "select DICT_TYPE, DICT_KEY, DICT_VALUE, SS_ID from jes_dictionary",
			"where DICT_TYPE = #{dictType,jdbcType=VARCHAR} and DICT_KEY = #{dictKey,jdbcType=VARCHAR}" })
	@ResultMap("BaseResultMap")
	Dictionary selectByPrimaryKey(DictionaryKey key);

	/**
	 * Deleting a 'DICTIONARY_KEY' row leaves that type's entries in place, and supplyDictType
	 * would add the row back while those entries remain.
	 */
	@Delete("delete from jes_dictionary where DICT_TYPE = #{dictType,jdbcType=VARCHAR} and DICT_KEY = #{dictKey,jdbcType=VARCHAR}")
	int deleteByPrimaryKey(DictionaryKey key);

	/**
	 * There is no annotation here, so the statement is defined in the mapper XML.
	 */
	int insertSelective(Dictionary record);

	/** 按 oldKey(为空时按 dictKey)定位并更新，键可被修改 */
	int updateByPrimaryKey(Dictionary record);

	/** 某类型的字典项 (DICT_KEY, DICT_VALUE) */
	@Select("select DICT_KEY, DICT_VALUE from jes_dictionary where DICT_TYPE = #{dictType,jdbcType=VARCHAR} order by DICT_KEY")
	List<Map<String, String>> getDictList(String dictType);

	/** 为使用中但没有 'DICTIONARY_KEY' 行的类型补一行 */
	@Insert({ "insert into jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE, SS_ID)",
			"select 'DICTIONARY_KEY', d.DICT_TYPE, d.DICT_TYPE, max(d.SS_ID) from jes_dictionary d",
			"where d.DICT_TYPE <> 'DICTIONARY_KEY' and not exists (select 1 from jes_dictionary k",
			"where k.DICT_TYPE = 'DICTIONARY_KEY' and k.DICT_KEY = d.DICT_TYPE) group by d.DICT_TYPE" })
	int supplyDictType();
}
