/*
 * Maps the jes_ss_admin rows that tie a user to a subsystem, keyed by SS_ID plus USER_ID. The
 * annotated statements are here, while the result map and the selective insert and update live in
 * the XML mapper.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.SsAdmin;
import jes.pub.entity.SsAdminKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * 子系统管理员表 jes_ss_admin (BaseResultMap、选择性语句见 SsAdminMapper.xml)
 */
public interface SsAdminMapper {

	/**
	 * Returns the user's rows ordered by SS_ID; an unknown user gives an empty list.
	 */
	@Select("select * from jes_ss_admin where USER_ID = #{userId,jdbcType=VARCHAR} order by SS_ID")
	@ResultMap("BaseResultMap")
	List<SsAdmin> getSsAdminByUserId(String userId);

	@Select("select * from jes_ss_admin where SS_ID = #{ssId,jdbcType=VARCHAR} and USER_ID = #{userId,jdbcType=VARCHAR}")
	@ResultMap("BaseResultMap")
	SsAdmin selectByPrimaryKey(SsAdminKey key);

	/**
	 * Writes all five columns, nulls included; the jdbcType on each placeholder lets a null field
	 * bind as SQL NULL.
	 */
	@Insert({ "insert into jes_ss_admin (SS_ID, USER_ID, ADMIN_LEVEL, TECH_ADMIN, BUS_ADMIN)",
			"values (#{ssId,jdbcType=VARCHAR}, #{userId,jdbcType=VARCHAR}, #{adminLevel,jdbcType=SMALLINT},",
			"#{techAdmin,jdbcType=VARCHAR}, #{busAdmin,jdbcType=VARCHAR})" })
	int insert(SsAdmin record);

	int insertSelective(SsAdmin record);

	int updateByPrimaryKeySelective(SsAdmin record);

	@Delete("delete from jes_ss_admin where SS_ID = #{ssId,jdbcType=VARCHAR} and USER_ID = #{userId,jdbcType=VARCHAR}")
	int deleteByPrimaryKey(SsAdminKey key);
}
