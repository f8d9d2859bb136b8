/*
 * Health check that maps the value from instMapper.instHasHead to a message and a percent.
 */
package jes.ioc.s.bsys;

import jes.subsystem.dao.InstMapper;
import jes.tools.Dectect;
import jes.tools.DectectResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InstHasHeadDectect extends Dectect{
	
	@Autowired
	private InstMapper instMapper;

	@Override
	public String getName() {
		
		return "机构中是否有总行";
	}

	@Override
	public DectectResult test() {
		DectectResult dr = new DectectResult();
		int isHasHead = 0;
		try{
			isHasHead = instMapper.instHasHead();
		}catch(Exception e1){
			dr.setMsg("数据库断开连接");
			dr.setPercent(100.0);
			return dr;
		}
		// A value of 1 gives 0.0, 0 gives 100.0, and any other value, such as 2, gives 60.0. A
		// database error above also yields 100.0.
		if(isHasHead == 1){
			dr.setMsg("机构中含有总行");
			dr.setPercent(0.0);
		}else if(isHasHead == 0){
			dr.setMsg("机构中未设置总行");
			dr.setPercent(100.0);
		}else{
			dr.setMsg("机构中设置多个总行");
			dr.setPercent(60.0);
		}
		
		return dr;
	}

}
