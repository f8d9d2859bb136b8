/*
 * Stores links between an INST_ID and a CLASSIFY_ID in jes_ic_content, and the pair itself is the
 * row key. Because of that, the same IcContent object serves as both key and record. getCount
 * tests whether a pair is already stored, and deleteByClassifyId clears every link of one
 * classification in one statement.
 */
package jes.ioc.dao.bsys;

import jes.ioc.daoX.bsys.IcContentMapperDAO;
import jes.ioc.entity.bsys.IcContent;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface IcContentMapper extends IcContentMapperDAO{
	
    @Delete({
        "delete from jes_ic_content",
        "where INST_ID = #{instId,jdbcType=VARCHAR} and classify_Id = #{classifyId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(IcContent key);

    @Insert({
        "insert into jes_ic_content (INST_ID, CLASSIFY_ID)",
            "values (#{instId,jdbcType=VARCHAR}, #{classifyId,jdbcType=VARCHAR})"
    })
    int insert(IcContent record);

    int insertSelective(IcContent record);

    @Select({
        "select",
        "INST_ID, CLASSIFY_ID",
        "from jes_ic_content",
        "where INST_ID = #{instId,jdbcType=VARCHAR} and CLASSIFY_ID = #{classifyId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    IcContent selectByPrimaryKey(IcContent key);

    int updateByPrimaryKeySelective(IcContent record);

    @Update({
        "update jes_ic_content",
        "set CLASSIFY_ID = #{classifyId,jdbcType=VARCHAR}",
        "where INST_ID = #{instId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(IcContent record);
    
    /**
     * Counts rows whose INST_ID and CLASSIFY_ID both equal the record's; 0 means the pair is not
     * stored.
     */
    @Select("select count(*) from jes_ic_content where inst_Id = #{instId,jdbcType=VARCHAR} and classify_Id = #{classifyId,jdbcType=VARCHAR}")
    int getCount(IcContent record);

    /**
     * 根据分类删除
     * @param classifyId
     * @return
     */
	@Delete("delete from jes_ic_content where classify_Id = #{classifyId,jdbcType=VARCHAR}")
	int deleteByClassifyId(String classifyId);
}
