/*
 * Reads and deletes summary relations in jes_summary_rela, where each row links a superior
 * institution to a subordinate under one summary type. The shared COLS, BY_TYPE and ORDER
 * fragments are combined in annotation arrays, which MyBatis joins with spaces, so no fragment
 * needs its own leading blank. Top-level rows use the literal 'ROOT' as superior, which is why the
 * root, child and superior lookups filter on it. Inserts go through the XML mapper.
 */
package jes.subsystem.dao;

import java.util.HashMap;
import java.util.List;

import jes.pub.entity.SummaryRela;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * 汇总关系 jes_summary_rela，顶层机构的上级机构为 'ROOT'
 */
public interface SummaryRelaMapper {
	/**
	 * Ends at the table name so a statement can add an alias right after it, as
	 * selectAllInvalidSummary does with r.
	 */
	String COLS = "select SUMMARY_TYPE_ID, SUPERIOR_INST_ID, SUBORDINATE_INST_ID, CALC_FLAG, OPERATOR_FLAG from jes_summary_rela";
	String BY_TYPE = "where SUMMARY_TYPE_ID = #{summaryTypeId,jdbcType=VARCHAR}";
	String ORDER = "order by SUMMARY_TYPE_ID, SUPERIOR_INST_ID, SUBORDINATE_INST_ID";

	int insertSelective(SummaryRela record);

	/**
	 * Looks up one relation by the three key fields of the passed object; returns null when
	 * absent.
	 */
	@Select({ COLS, BY_TYPE, "and SUPERIOR_INST_ID = #{superiorInstId,jdbcType=VARCHAR}",
			"and SUBORDINATE_INST_ID = #{subordinateInstId,jdbcType=VARCHAR}" })
	@ResultMap("BaseResultMap")
	SummaryRela selectByPrimaryKey(SummaryRela key);

	/** 根节点：上级为 ROOT 的关系 */
	@Select({ COLS, BY_TYPE, "and SUPERIOR_INST_ID = 'ROOT'", ORDER })
	List<HashMap<String, String>> getRootNodes(String summaryTypeId);

	/** 非根节点：上级为机构的关系 */
	@Select({ COLS, BY_TYPE, "and SUPERIOR_INST_ID <> 'ROOT'", ORDER })
	@ResultMap("BaseResultMap")
	List<SummaryRela> getChildNodes(String summaryTypeId);

	/** 某汇总类型的全部关系（汇总关系缓存 Login.getCachedSummaryList 用） */
	@Select({ COLS, BY_TYPE, ORDER })
	@ResultMap("BaseResultMap")
	List<SummaryRela> listBySummaryTypeId(String summaryTypeId);

	/** 机构作为上级或下级出现的关系 */
	@Select({ COLS, "where SUPERIOR_INST_ID = #{instId,jdbcType=VARCHAR} or SUBORDINATE_INST_ID = #{instId,jdbcType=VARCHAR}", ORDER })
	@ResultMap("BaseResultMap")
	List<SummaryRela> listByInstId(String instId);

	/** 上级机构号（ROOT 除外） */
	@Select({ "select distinct SUPERIOR_INST_ID from jes_summary_rela", BY_TYPE,
			"and SUPERIOR_INST_ID <> 'ROOT' order by SUPERIOR_INST_ID" })
	List<String> getSupNodes(String summaryTypeId);

	@Select({ COLS, BY_TYPE, "and SUPERIOR_INST_ID = #{superiorInstId,jdbcType=VARCHAR}", ORDER })
	@ResultMap("BaseResultMap")
	List<SummaryRela> getSummaryLower(@Param("summaryTypeId") String summaryTypeId,
			@Param("superiorInstId") String superiorInstId);

	/**
	 * Deletes every relation of the summary type, not a single row, and returns the count removed.
	 */
	@Delete({ "delete from jes_summary_rela", BY_TYPE })
	int deleteByKey(String summaryTypeId);

	/**
	 * Removes the institution's relations in both roles, under every summary type.
	 */
	@Delete({ "delete from jes_summary_rela where SUPERIOR_INST_ID = #{instId,jdbcType=VARCHAR} or SUBORDINATE_INST_ID = #{instId,jdbcType=VARCHAR}" })
	int deleteByInstId(String instId);

	@Delete({ "delete from jes_summary_rela", BY_TYPE, "and SUPERIOR_INST_ID = #{superiorInstId,jdbcType=VARCHAR}" })
	int deleteBySupInstId(@Param("summaryTypeId") String summaryTypeId, @Param("superiorInstId") String superiorInstId);

	/**
	 * Removes at most one relation, matched on the full three-part key.
	 */
	@Delete({ "delete from jes_summary_rela", BY_TYPE, "and SUPERIOR_INST_ID = #{superiorInstId,jdbcType=VARCHAR}",
			"and SUBORDINATE_INST_ID = #{subordinateInstId,jdbcType=VARCHAR}" })
	int deleteBySubInstId(@Param("summaryTypeId") String summaryTypeId, @Param("superiorInstId") String superiorInstId,
			@Param("subordinateInstId") String subordinateInstId);

	/** 失效关系：汇总类型或机构（ROOT 除外）已不存在 */
	@Select({ COLS, "r where not exists (select 1 from jes_summary_type t where t.SUMMARY_TYPE_ID = r.SUMMARY_TYPE_ID)",
			"or (r.SUPERIOR_INST_ID <> 'ROOT' and not exists (select 1 from jes_inst i where i.INST_ID = r.SUPERIOR_INST_ID))",
			"or not exists (select 1 from jes_inst i where i.INST_ID = r.SUBORDINATE_INST_ID)", ORDER })
	@ResultMap("BaseResultMap")
	List<SummaryRela> selectAllInvalidSummary();
}
