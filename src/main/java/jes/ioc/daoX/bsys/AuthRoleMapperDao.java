/*
 * MyBatis mapper that reads rows of jes_auth_role into AuthRole objects through the result map
 * named BaseResultMap. It can read every row, match by role ID or name, or match by subsystem ID.
 */
package jes.ioc.daoX.bsys;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.bsys.AuthRole;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * The role lookup is an OR match: a map with roleId "R1" and roleName "Admin" returns the row with
 * ROLE_ID R1 and also any rows named Admin, so the list can hold several roles. The subsystem
 * lookup binds its only argument by position, as #{0}.
 */
@SuppressWarnings("restriction")
public interface AuthRoleMapperDao {

    /**
     * 查找所有角色信息
     * @return
     */
    @Select("select * from jes_auth_role ")
    @ResultMap("BaseResultMap")
	List<AuthRole> getAll();
    
    /**
     * 按角色ID或角色名称查找角色
     * @param param
     * @return
     */
    @Select("select * from jes_auth_role where ROLE_ID = #{roleId,jdbcType=VARCHAR}  or ROLE_NAME = #{roleName,jdbcType=VARCHAR}")
    @ResultMap("BaseResultMap")
   List<AuthRole> selectByRoleId(Map<String, String> param);
    
    /**
     * 按子系统ID查找角色
     * @param ssId
     * @return
     */
      @Select("select * from jes_auth_role where SS_ID = #{0,jdbcType=VARCHAR}")
       @ResultMap("BaseResultMap")
      List<AuthRole> selectBySsId(String ssId);
}
