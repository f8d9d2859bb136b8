/*
 * MyBatis mapper over jes_department whose annotated statements read, insert and delete rows keyed
 * by DEPART_ID, and whose write methods return the affected row count.
 */
package jes.ioc.dao.sys;

import java.util.List;

import jes.ioc.entity.sys.Department;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * 部门表 jes_department (BaseResultMap、updateByPrimaryKeySelective 见 DepartmentMapper.xml)
 */
public interface DepartmentMapper {

	/**
	 * Rows are sorted by DEPART_ID, and an empty table gives an empty list, not null.
	 */
	@Select("select * from jes_department order by DEPART_ID")
	@ResultMap("BaseResultMap")
	List<Department> list();

	/**
	 * Every column is written from the record, and the jdbcType lets null fields be bound as NULL.
	 */
	@Insert({ "insert into jes_department (DEPART_ID, DEPART_NAME, HEADQUARTERS_ONLY, MANAGER_ONLY)",
			"values (#{departId,jdbcType=VARCHAR}, #{departName,jdbcType=VARCHAR},",
			"#{headquartersOnly,jdbcType=VARCHAR}, #{managerOnly,jdbcType=VARCHAR})" })
	int insert(Department record);

	/**
	 * Returns 0 when no row has that id.
	 */
	@Delete("delete from jes_department where DEPART_ID = #{departId,jdbcType=VARCHAR}")
	int deleteByPrimaryKey(String departId);

	/**
	 * Returns null when no row matches.
	 */
	@Select("select * from jes_department where DEPART_ID = #{departId,jdbcType=VARCHAR}")
	@ResultMap("BaseResultMap")
	Department selectByPrimaryKey(String departId);

	int updateByPrimaryKeySelective(Department record);

	/** 部门编号与名称 */
	@Select("select DEPART_ID, DEPART_NAME from jes_department order by DEPART_ID")
	@ResultMap("BaseResultMap")
	List<Department> selectDepartId();
}
