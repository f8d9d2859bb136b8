/*
 * Reads the parameter rows of one subsystem from jes_sub_system_config, ordered by CONFIG_KEY; the
 * selective update is defined in the XML mapper.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.SubSystemConfig;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * 子系统参数表 jes_sub_system_config (BaseResultMap、updateByPrimaryKeySelective 见 SubSystemConfigMapper.xml)
 */
public interface SubSystemConfigMapper {

	@Select("select * from jes_sub_system_config where SS_ID = #{ssId,jdbcType=VARCHAR} order by CONFIG_KEY")
	@ResultMap("BaseResultMap")
	List<SubSystemConfig> getAll(String ssId);

	int updateByPrimaryKeySelective(SubSystemConfig record);
}
