/*
 * MyBatis mapper that reads jes_resource_reg rows into ResourceReg objects through BaseResultMap,
 * either filtered by subsystem ID or unfiltered. Both queries name the same six columns, so a
 * column added to the table is not read until it is added to each select list.
 */
package jes.ioc.daoX.bsys;

import java.util.List;

import jes.ioc.entity.bsys.ResourceReg;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

@SuppressWarnings("restriction")
public interface ResourceRegMapperDAO {

    /**
     * Returns an empty list when no row has this SS_ID. Without an ORDER BY, the rows come back in
     * whatever order the database gives.
     */
    @Select({
        "select",
        "RESOURCE_ID, SS_ID, RESOURCE_NAME, RESOURCE_VIEW_TYPE, RESOURCE_GET_TYPE, RESOURCE_GET_VALUE",
        "from jes_resource_reg",
        "where  SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    List<ResourceReg>  getAllBySSID(String ssId);
    
    /**
     * 查找jes_resource_reg表所有信息
     * @return List<ResourceReg>  resourceRegList
     */
    @Select({
        "select",
        "RESOURCE_ID, SS_ID, RESOURCE_NAME, RESOURCE_VIEW_TYPE, RESOURCE_GET_TYPE, RESOURCE_GET_VALUE",
        "from jes_resource_reg"
    })
    @ResultMap("BaseResultMap")
     List<ResourceReg>  getAll();
}
