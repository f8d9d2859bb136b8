/*
 * Maps rows of jes_auth_role to AuthRole objects through MyBatis annotations, keyed by the ROLE_ID
 * and SS_ID pair. Each keyed statement matches both columns, so a role id alone never picks a row.
 * The two selective methods carry no SQL here, so MyBatis resolves them from a mapped statement
 * with the same id.
 */
package jes.ioc.dao.bsys;

import jes.ioc.daoX.bsys.AuthRoleMapperDao;
import jes.ioc.entity.bsys.AuthRole;
import jes.ioc.entity.bsys.AuthRoleKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface AuthRoleMapper extends AuthRoleMapperDao {
    /**
     * Returns the deleted row count: 0 when no role has this id within the given SS_ID, 1 for an
     * existing key.
     */
    @Delete({
        "delete from jes_auth_role",
        "where ROLE_ID = #{roleId,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(AuthRoleKey key);

    @Insert({
        "insert into jes_auth_role (ROLE_ID, SS_ID, ",
            "ROLE_NAME, HEADQUARTERS_FLAG, ",
            "ENABLED, ROLE_DESC)",
            "values (#{roleId,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, ",
            "#{roleName,jdbcType=VARCHAR}, #{headquartersFlag,jdbcType=VARCHAR}, ",
            "#{enabled,jdbcType=VARCHAR}, #{roleDesc,jdbcType=VARCHAR})"
    })
    int insert(AuthRole record);

    int insertSelective(AuthRole record);

    @Select({
        "select",
        "ROLE_ID, SS_ID, ROLE_NAME, HEADQUARTERS_FLAG, ENABLED, ROLE_DESC",
        "from jes_auth_role",
        "where ROLE_ID = #{roleId,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    AuthRole selectByPrimaryKey(AuthRoleKey key);

    int updateByPrimaryKeySelective(AuthRole record);

    /**
     * Writes all four non-key columns, so a null field in record overwrites the stored value with
     * NULL; returns 0 when the key matches no row.
     */
    @Update({
        "update jes_auth_role",
        "set ROLE_NAME = #{roleName,jdbcType=VARCHAR},",
          "HEADQUARTERS_FLAG = #{headquartersFlag,jdbcType=VARCHAR},",
          "ENABLED = #{enabled,jdbcType=VARCHAR},",
          "ROLE_DESC = #{roleDesc,jdbcType=VARCHAR}",
        "where ROLE_ID = #{roleId,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(AuthRole record);
}
