/*
 * Maps grants of resource instances to roles. COLS, VALUES and the two WHERE fragments are shared
 * constants, so every statement binds the same properties. Insert and full-key lookup exist for
 * both jes_role_resource and jes_role_resource_eyes. The deletes and getAll act on
 * jes_role_resource, while the by-role-and-resource list reads the eyes table.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.RoleResource;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * 角色资源 jes_role_resource（四眼原则下为 jes_role_resource_eyes）
 */
public interface RoleResourceMapper {
	/**
	 * Interface fields are implicitly static final, so these constants can be concatenated inside
	 * annotation values.
	 */
	String COLS = "SS_ID, ROLE_ID, RES_ID, RES_IMP_ID, RES_IMP_NAME";
	String VALUES = "values (#{ssId,jdbcType=VARCHAR}, #{roleId,jdbcType=VARCHAR}, #{resId,jdbcType=VARCHAR}, "
			+ "#{resImpId,jdbcType=VARCHAR}, #{resImpName,jdbcType=VARCHAR})";
	/**
	 * Full four-part key of one grant.
	 */
	String BY_KEY = "where SS_ID = #{ssId,jdbcType=VARCHAR} and ROLE_ID = #{roleId,jdbcType=VARCHAR} "
			+ "and RES_ID = #{resId,jdbcType=VARCHAR} and RES_IMP_ID = #{resImpId,jdbcType=VARCHAR}";
	/**
	 * Matches every instance of one resource for one role within a subsystem.
	 */
	String BY_ROLE_RES = "where ROLE_ID = #{roleId,jdbcType=VARCHAR} and RES_ID = #{resId,jdbcType=VARCHAR} "
			+ "and SS_ID = #{ssId,jdbcType=VARCHAR}";

	/**
	 * VALUES binds properties in the same order as COLS.
	 */
	@Insert({ "insert into jes_role_resource (" + COLS + ")", VALUES })
	int insert(RoleResource record);

	/**
	 * Uses the same columns and bindings as insert, but writes to the eyes table.
	 */
	@Insert({ "insert into jes_role_resource_eyes (" + COLS + ")", VALUES })
	int insertEyes(RoleResource record);

	@Select({ "select " + COLS + " from jes_role_resource order by SS_ID, ROLE_ID, RES_ID, RES_IMP_ID" })
	@ResultMap("BaseResultMap")
	List<RoleResource> getAll();

	@Select({ "select " + COLS + " from jes_role_resource", BY_KEY })
	@ResultMap("BaseResultMap")
	RoleResource selectByAllPrimaryKey(RoleResource key);

	@Select({ "select " + COLS + " from jes_role_resource_eyes", BY_KEY })
	@ResultMap("BaseResultMap")
	RoleResource selectByAllPrimaryKeyEyes(RoleResource key);

	/**
	 * Only a grant matching all four key values is deleted.
	 */
	@Delete({ "delete from jes_role_resource", BY_KEY })
	int deleteByAllPrimaryKey(RoleResource key);

	/**
	 * Removes every grant the role holds in that subsystem, across all resources.
	 */
	@Delete({ "delete from jes_role_resource where ROLE_ID = #{roleId,jdbcType=VARCHAR} and SS_ID = #{ssId,jdbcType=VARCHAR}" })
	int deleteResByRole(@Param("roleId") String roleId, @Param("ssId") String ssId);

	@Delete({ "delete from jes_role_resource", BY_ROLE_RES })
	int deleteResByRoleResId(@Param("roleId") String roleId, @Param("resId") String resId, @Param("ssId") String ssId);

	/**
	 * Reads the eyes table only, ordered by instance id.
	 */
	@Select({ "select " + COLS + " from jes_role_resource_eyes", BY_ROLE_RES, "order by RES_IMP_ID" })
	@ResultMap("BaseResultMap")
	List<RoleResource> selectResByRoleResIdEyes(@Param("roleId") String roleId, @Param("resId") String resId,
			@Param("ssId") String ssId);

	/** 删除某资源实例（如被删除的机构）的全部角色资源 */
	@Delete({ "delete from jes_role_resource where RES_IMP_ID = #{resImpId,jdbcType=VARCHAR}" })
	int deleteRoleResourceByResImpId(String resImpId);
}
