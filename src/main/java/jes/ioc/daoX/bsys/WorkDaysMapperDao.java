/*
 * MyBatis mapper whose SQL WorkDaysProvider builds at run time from a string parameter map. One
 * method returns WorkDays rows and the other returns a count.
 */
package jes.ioc.daoX.bsys;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.bsys.WorkDaysProvider;
import jes.ioc.entity.bsys.WorkDays;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

@SuppressWarnings("restriction")
public interface WorkDaysMapperDao {

	/**
	 * MyBatis applies the offset and limit in RowBounds to the result, so a caller gets one page
	 * of WorkDays.
	 */
	@SelectProvider(type = WorkDaysProvider.class, method = "getWorkDays")
	@ResultMap("BaseResultMap")
	List<WorkDays> selectWorkDays(RowBounds rb,Map<String,String> param);
	
	/**
	 * Takes no RowBounds, so the count is not paged and can serve as the total for a pager.
	 */
	@SelectProvider(type = WorkDaysProvider.class, method = "getWorkDaysCount")
	int selectCount(Map<String,String> param);
}
