/*
 * Reads a subsystem's configuration entries and saves edited entries together in one call to
 * MybatisBatchDAO.
 */
package jes.ioc.s.bsys;

import java.util.List;

import jes.pub.entity.SubSystemConfig;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.SubSystemConfigMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SsConfigService {
	
	@Autowired
	private SubSystemConfigMapper subSystemConfigMapper;
	
	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;
	
	public List<SubSystemConfig> listSystemConfig(String ssId){
		
		return subSystemConfigMapper.getAll(ssId);
	}
	
	public void changeSystemConfig(final List<SubSystemConfig> list){
		
		// The anonymous handler gives the batch DAO the caller's list through getDatas and a
		// per-entry doIt that issues a selective update by primary key. How the statements are
		// grouped and flushed is left to MybatisBatchDAO.
		mybatisBatchDAO.execute(SubSystemConfigMapper.class, new BatchHandler<SubSystemConfigMapper, SubSystemConfig>() {

					@Override
					public void doIt(SubSystemConfigMapper mapper, SubSystemConfig data) {

						mapper.updateByPrimaryKeySelective(data);//提交数据给mapper
					}

					public List<SubSystemConfig> getDatas() {

						return list;
					}
				});
		
	}

}
