/*
 * Keeps the business-admin flag on subsystem-admin rows, which are keyed by subsystem id plus user
 * id. Adding either inserts a new row flagged Y or sets an existing row to Y. Deleting removes the
 * row only when no tech-admin value is left on it; otherwise it sets the flag to N, so one row can
 * carry both roles.
 */
package jes.ioc.s.bsys;

import java.util.List;

import jes.pub.entity.SsAdmin;
import jes.pub.entity.SsAdminKey;
import jes.subsystem.dao.SsAdminMapper;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SsAdminService {
	
	@Autowired
	private SsAdminMapper ssAdminMapper;
	
	public List<SsAdmin> getSsAdminsByUserId(String userId){
		
		return ssAdminMapper.getSsAdminByUserId(userId);
		
	}

	public void addBusAdmin(String ssId, String userId){
		
		SsAdminKey ssAdminKey = new SsAdminKey(ssId, userId);
		SsAdmin ssAdmin = ssAdminMapper.selectByPrimaryKey(ssAdminKey);
		if (ssAdmin == null){
			SsAdmin s = new SsAdmin();
			s.setSsId(ssId);
			s.setUserId(userId);
			s.setBusAdmin("Y");
			ssAdminMapper.insertSelective(s);
		}else{
			ssAdmin.setBusAdmin("Y");
			ssAdminMapper.updateByPrimaryKeySelective(ssAdmin);
		}
		
	}

	public void deleteBusAdmin(String ssId, String userId){
		
		SsAdminKey ssAdminKey = new SsAdminKey(ssId, userId);
		SsAdmin ssAdmin = ssAdminMapper.selectByPrimaryKey(ssAdminKey);
		if (ssAdmin != null){
			String techAdmin = ssAdmin.getTechAdmin();
			// A blank tech-admin value means the row exists only for the business role, so the
			// whole row is deleted.
			if (StringUtil.isBlank(techAdmin)){
				ssAdminMapper.deleteByPrimaryKey(ssAdminKey);
			}else{
				ssAdmin.setBusAdmin("N");
				ssAdminMapper.updateByPrimaryKeySelective(ssAdmin);
			}
		}
		
	}
}
