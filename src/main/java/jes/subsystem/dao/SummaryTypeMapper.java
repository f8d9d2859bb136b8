/*
 * Reads, looks up and deletes summary types in jes_summary_type; the insert is defined in the XML
 * mapper.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.SummaryType;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * 汇总类型 jes_summary_type
 */
public interface SummaryTypeMapper {
	String COLS = "select SUMMARY_TYPE_ID, SUMMARY_TYPE_NAME, SS_ID, LAST_MODIFY_DATE from jes_summary_type";

	int insertSelective(SummaryType record);

	@Select({ COLS, "where SUMMARY_TYPE_ID = #{summaryTypeId,jdbcType=VARCHAR}" })
	@ResultMap("BaseResultMap")
	SummaryType selectByPrimaryKey(String summaryTypeId);

	/**
	 * limit 1 keeps this single-row call from failing when several types share a name; with no
	 * order by, which of them comes back is left to the database.
	 */
	@Select({ COLS, "where SUMMARY_TYPE_NAME = #{summaryTypeName,jdbcType=VARCHAR} limit 1" })
	@ResultMap("BaseResultMap")
	SummaryType selectBySummaryTypeName(String summaryTypeName);

	@Select({ COLS, "order by SUMMARY_TYPE_ID" })
	@ResultMap("BaseResultMap")
	List<SummaryType> getSummaryTypes();

	/**
	 * Deletes only the type row; its relations in jes_summary_rela are not touched by this
	 * statement.
	 */
	@Delete({ "delete from jes_summary_type where SUMMARY_TYPE_ID = #{summaryTypeId,jdbcType=VARCHAR}" })
	int deleteByPrimaryKey(String summaryTypeId);
}
