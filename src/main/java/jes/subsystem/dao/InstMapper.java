/*
 * Queries and updates institutions in jes_inst, along with the mapping rows that hold
 * per-institution F_ columns. Most reads return whole rows through BaseResultMap, ordered by
 * INST_ID. selectByCondition2 and the mapping queries get their SQL from InstProvider, and the
 * map-based mapping writes take their column lists from the listed keys.
 */
package jes.subsystem.dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.Inst;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * 机构表 jes_inst 及机构对照表 jes_inst_mapping (BaseResultMap、选择性语句及对照表语句见 InstMapper.xml)
 */
public interface InstMapper {

	/**
	 * Login.getCachedBank uses this and keeps the result until the business cache is cleared.
	 */
	@Select("select * from jes_inst order by INST_ID")
	@ResultMap("BaseResultMap")
	List<Inst> selectAll();

	/**
	 * Returns one institution by INST_ID, or null when there is none.
	 */
	@Select("select * from jes_inst where INST_ID = #{id,jdbcType=VARCHAR}")
	@ResultMap("BaseResultMap")
	Inst selectAllInfo(String id);

	/** 总行机构 */
	@Select("select * from jes_inst where HEADQUARTERS_FLAG = 'Y' order by INST_ID")
	@ResultMap("BaseResultMap")
	List<Inst> selectInstHead();

	/** 没有上级的机构 */
	@Select("select * from jes_inst where PARENT_INST_ID is null or PARENT_INST_ID = '' order by INST_ID")
	@ResultMap("BaseResultMap")
	List<Inst> selectPInst();

	/**
	 * Same query as selectChildByPid. It returns direct children only, not deeper descendants.
	 */
	@Select("select * from jes_inst where PARENT_INST_ID = #{pId,jdbcType=VARCHAR} order by INST_ID")
	@ResultMap("BaseResultMap")
	List<Inst> selectByPId(String pId);

	/**
	 * Returns the direct children of pid. An empty list means the institution has no children.
	 */
	@Select("select * from jes_inst where PARENT_INST_ID = #{pid,jdbcType=VARCHAR} order by INST_ID")
	@ResultMap("BaseResultMap")
	List<Inst> selectChildByPid(String pid);

	/** 用户所在机构 */
	@Select("select i.* from jes_inst i join jes_user u on u.INST_ID = i.INST_ID where u.USER_ID = #{userId,jdbcType=VARCHAR}")
	@ResultMap("BaseResultMap")
	List<Inst> selectByUserId(String userId);

	/** f.COLUMN:op 条件；有 userId 时只查该用户可见的机构(见 InstProvider) */
	@SelectProvider(type = InstProvider.class, method = "selectByCondition2")
	@ResultMap("BaseResultMap")
	List<Inst> selectByCondition2(Map<String, String> condition);

	/** 法人机构 */
	@Select("select * from jes_inst where LEGAL_PERSON_FLAG = 'Y' order by INST_ID")
	@ResultMap("BaseResultMap")
	List<Inst> getInstsByLegalPerson();

	int insertSelective(Inst record);

	int updateByPrimaryKeySelective(Inst record);

	/**
	 * Removes only this row. Child institutions and role grants keyed by this id are not touched
	 * by this statement.
	 */
	@Delete("delete from jes_inst where INST_ID = #{id,jdbcType=VARCHAR}")
	int deleteByPrimaryKey(String id);

	/** 总行机构个数 */
	@Select("select count(*) from jes_inst where HEADQUARTERS_FLAG = 'Y'")
	int instHasHead();

	/** 机构及其对照字段(dynamic_fields：逗号分隔的 F_xxx 列) */
	@SelectProvider(type = InstProvider.class, method = "selectAuthInstMapping")
	List<HashMap<String, String>> selectAuthInstMapping(RowBounds rb, Map<String, String> condition);

	/**
	 * Total for selectAuthInstMapping under the same condition map.
	 */
	@SelectProvider(type = InstProvider.class, method = "selectAuthInstMappingCount")
	int selectAuthInstMappingCount(Map<String, String> condition);

	/** 键 inst_id, dynamic_fields, dynamic_values */
	int insertInstMapping(Map<String, String> map);

	/** 键 inst_id */
	int deleteInstMapping(Map<String, String> map);

	/** 键 inst_id, dynamic_set_values */
	int updateInstMapping(Map<String, String> map);
}
