/*
 * Reads and writes registered resources in jes_resource_reg, each identified by RESOURCE_ID within
 * an SS_ID. ResourceRegKey carries just the two key fields for delete and select. ResourceReg
 * carries them plus the name, the view type and the get type and value pair, which insert and the
 * full update write as given. Rows from selectByPrimaryKey are shaped by the BaseResultMap that
 * MyBatis looks up in this mapper's namespace.
 */
package jes.ioc.dao.bsys;

import jes.ioc.daoX.bsys.ResourceRegMapperDAO;
import jes.ioc.entity.bsys.ResourceReg;
import jes.ioc.entity.bsys.ResourceRegKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface ResourceRegMapper extends ResourceRegMapperDAO{
	
    @Delete({
        "delete from jes_resource_reg",
        "where RESOURCE_ID = #{resourceId,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(ResourceRegKey key);

    @Insert({
        "insert into jes_resource_reg (RESOURCE_ID, SS_ID, ",
            "RESOURCE_NAME, RESOURCE_VIEW_TYPE, ",
            "RESOURCE_GET_TYPE, RESOURCE_GET_VALUE)",
            "values (#{resourceId,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, ",
            "#{resourceName,jdbcType=VARCHAR}, #{resourceViewType,jdbcType=VARCHAR}, ",
            "#{resourceGetType,jdbcType=VARCHAR}, #{resourceGetValue,jdbcType=VARCHAR})"
    })
    int insert(ResourceReg record);

    int insertSelective(ResourceReg record);

    /**
     * Key columns appear here in SS_ID, RESOURCE_ID order, unlike the delete and update, but the
     * order in the WHERE clause does not change which row matches; null is returned when no row
     * has this key.
     */
    @Select({
        "select",
        "RESOURCE_ID, SS_ID, RESOURCE_NAME, RESOURCE_VIEW_TYPE, RESOURCE_GET_TYPE, RESOURCE_GET_VALUE",
        "from jes_resource_reg",
        "where  SS_ID = #{ssId,jdbcType=VARCHAR}","and RESOURCE_ID = #{resourceId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    ResourceReg selectByPrimaryKey(ResourceRegKey key);

    int updateByPrimaryKeySelective(ResourceReg record);

    @Update({
        "update jes_resource_reg",
        "set RESOURCE_NAME = #{resourceName,jdbcType=VARCHAR},",
          "RESOURCE_VIEW_TYPE = #{resourceViewType,jdbcType=VARCHAR},",
          "RESOURCE_GET_TYPE = #{resourceGetType,jdbcType=VARCHAR},",
          "RESOURCE_GET_VALUE = #{resourceGetValue,jdbcType=VARCHAR}",
        "where RESOURCE_ID = #{resourceId,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(ResourceReg record);
}
