/*
 * Passes role-resource reads and deletes straight through to the injected RoleResourceMapper,
 * adding no checks or logic of its own.
 */
package jes.ioc.s.bsys;

import java.util.List;

import jes.pub.entity.RoleResource;
import jes.subsystem.dao.RoleResourceMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RoleResourceService {
	
	@Autowired
	private RoleResourceMapper roleResourceMapper;
	
	public List<RoleResource> all(){
		
		return roleResourceMapper.getAll();
	}
	
	public void deleteRoleResourceByResImpId(String resImpId){
		
		roleResourceMapper.deleteRoleResourceByResImpId(resImpId);
		
	}
}
