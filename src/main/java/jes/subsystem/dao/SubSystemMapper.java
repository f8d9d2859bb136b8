/*
 * Reads jes_sub_system rows, with every listing ordered by SS_ORDER then SS_ID, and passes
 * free-form conditions to SubSystemProvider. selectSubsystem tests SS_SUBJECT is null separately
 * because a null SS_SUBJECT makes <> 'GROUP' unknown, which would drop the row. The selective
 * update lives in the XML mapper.
 */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.pub.entity.SubSystem;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;

/**
 * 子系统表 jes_sub_system (BaseResultMap、updateByPrimaryKeySelective 见 SubSystemMapper.xml)
 */
public interface SubSystemMapper {

	/**
	 * Same statement as getList, so both return identical lists.
	 */
	@Select("select * from jes_sub_system order by SS_ORDER, SS_ID")
	@ResultMap("BaseResultMap")
	List<SubSystem> selectAllSubSystem();

	/** 非集团子系统 */
	@Select("select * from jes_sub_system where SS_SUBJECT is null or SS_SUBJECT <> 'GROUP' order by SS_ORDER, SS_ID")
	@ResultMap("BaseResultMap")
	List<SubSystem> selectSubsystem();

	/** 子系统列表 */
	@Select("select * from jes_sub_system order by SS_ORDER, SS_ID")
	@ResultMap("BaseResultMap")
	List<SubSystem> getList();

	/** f.COLUMN:op 条件查询 */
	@SelectProvider(type = SubSystemProvider.class, method = "querySub")
	@ResultMap("BaseResultMap")
	List<SubSystem> querySub(Map<String, String> condition);

	/**
	 * Returns null when no row has this SS_ID.
	 */
	@Select("select * from jes_sub_system where SS_ID = #{ssId,jdbcType=VARCHAR}")
	@ResultMap("BaseResultMap")
	SubSystem selectByPrimaryKey(String ssId);

	int updateByPrimaryKeySelective(SubSystem record);
}
