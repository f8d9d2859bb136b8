/*
 * MyBatis mapper that deletes every jes_ic_content row whose INST_ID equals the given value.
 */
package jes.ioc.daoX.bsys;

import org.apache.ibatis.annotations.Delete;

@SuppressWarnings("restriction")
public interface IcContentMapperDAO {
	
	/**
	 * Returns the number of rows removed, which is zero when nothing matches.
	 */
	@Delete({
        "delete from jes_ic_content",
        "where INST_ID = #{0}"
    })
    int deleteIcContentByInstId(String inst_id);
}
