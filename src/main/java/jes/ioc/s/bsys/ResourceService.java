/*
 * Adds, removes and reads role-resource links through RoleResourceMapper, and writes an audit row
 * through AuditLogMapper for single-record adds and deletes. getAuditLog fills the fields shared
 * by every audit row. The add and delete helpers then set the operation type and content from
 * message keys, passing the link's four ids as message arguments.
 */
package jes.ioc.s.bsys;

import java.util.List;

import jes.pub.entity.AuditLog;
import jes.pub.entity.RoleResource;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.AuditLogMapper;
import jes.subsystem.dao.RoleResourceMapper;
import jes.subsystem.s.MessagesSupport;
import jes.utils.DateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 资源信息维护<br>
 */
@Service
public class ResourceService {

	@Autowired
	private RoleResourceMapper resourceMapper;

	@Autowired
	private AuditLogMapper auditLogMapper;

	/**
	 * 新增角色资源记录
	 * 
	 * @param roleResource
	 */
	public void addResource(RoleResource roleResource) {
		// The audit row is inserted only after the mapper insert returns without throwing.
		resourceMapper.insert(roleResource);
		addResourceAuditLog(roleResource);
	}

	/**
	 * 增加角色资源关系信息
	 * 
	 * @param roleResource
	 */
	public void addResourceEyes(RoleResource roleResource) {
		// Same as addResource but through the mapper's insertEyes statement, followed by the same
		// add audit entry.
		resourceMapper.insertEyes(roleResource);
		addResourceAuditLog(roleResource);
	}

	/**
	 * 根据角色和子系统ID删除角色资源记录
	 * 
	 * @param roleId
	 * @param ssId
	 */
	public void deleteResByRole(String roleId, String ssId) {
		// Unlike deleteResource, this bulk delete and deleteResByRoleResId write no audit row.
		resourceMapper.deleteResByRole(roleId, ssId);
	}

	/**
	 * 根据角色、资源ID、子系统ID删除记录
	 * 
	 * @param roleId
	 * @param resId
	 * @param ssId
	 */
	public void deleteResByRoleResId(String roleId, String resId, String ssId) {
		resourceMapper.deleteResByRoleResId(roleId, resId, ssId);
	}

	/**
	 * 根据角色、资源ID、子系统ID查询记录
	 * 
	 * @param roleId
	 * @param resId
	 * @param ssId
	 * @return
	 */
	public List<RoleResource> selectResByRoleResIdEyes(String roleId, String resId, String ssId) {
		return resourceMapper.selectResByRoleResIdEyes(roleId, resId, ssId);
	}

	/**
	 * 删除资源记录
	 * 
	 * @param roleResource
	 */
	public void deleteResource(RoleResource roleResource) {
		resourceMapper.deleteByAllPrimaryKey(roleResource);
		deleteResourceAuditLog(roleResource);
	}

	/**
	 * 获取一条资源记录
	 * 
	 * @param r
	 * @return
	 */
	public RoleResource selectResource(RoleResource r) {
		return resourceMapper.selectByAllPrimaryKey(r);
	}

	/**
	 * 获取一条资源记录
	 * 
	 * @param r
	 * @return
	 */
	public RoleResource selectResourceEyes(RoleResource r) {
		return resourceMapper.selectByAllPrimaryKeyEyes(r);
	}

	/**
	 * 新增资源审计记录
	 * 
	 * @param roleResource
	 */
	private void addResourceAuditLog(RoleResource roleResource) {
		AuditLog al = getAuditLog(roleResource);
		// The arguments are ssId, roleId, resId and resImpId in that order, matching the
		// placeholders of the content message.
		Object[] args = { roleResource.getSsId(), roleResource.getRoleId(), roleResource.getResId(), roleResource.getResImpId() };
		al.setOperType(MessagesSupport.getLoggerMessage("jes.ioc.s.sys.ResourceService.OperTypeNewResources",null));
		al.setOperContent(MessagesSupport.getLoggerMessage("jes.ioc.s.sys.ResourceService.OperContentNewResources",args));
		auditLogMapper.insert(al);
	}

	/**
	 * 删除资源审计记录
	 * 
	 * @param roleResource
	 */
	private void deleteResourceAuditLog(RoleResource roleResource) {
		AuditLog al = getAuditLog(roleResource);
		Object[] args={roleResource.getSsId(),roleResource.getRoleId(),roleResource.getResId(),roleResource.getResImpId()};
		al.setOperType(MessagesSupport.getLoggerMessage("jes.ioc.s.sys.ResourceService.OperTypeDeleteResources",null));
		al.setOperContent(MessagesSupport.getLoggerMessage("jes.ioc.s.sys.ResourceService.OperContentNewResources",args));
		auditLogMapper.insert(al);
	}

	/**
	 * 生成资源相关的审计日志
	 * 
	 * @param r
	 * @return
	 */
	private AuditLog getAuditLog(RoleResource r) {
		AuditLog al = new AuditLog();
		// Every audit row from this class is filed under the subsystem id BSYS, whatever ssId the
		// link itself carries.
		al.setSsId("BSYS");
		al.setOperObject(MessagesSupport.getLoggerMessage("bsys.src.jes.ioc.s.bsys.ResourceService.zy",null)+"【role_resource】");
		// The user comes from LoginManager.getLogin(), so audit writing needs a current login; the
		// object key text is formatted from the same four ids as the content.
		al.setOperUser(LoginManager.getLogin().getUserId());
		String[] args={r.getSsId(),r.getRoleId(),r.getResId(),r.getResImpId()};
		al.setOperObjectKey(MessagesSupport.getLoggerMessage("bsys.src.jes.ioc.s.bsys.ResourceService.zymsg",args));
		al.setOperDateTime(DateUtil.getNowTime());
		return al;
	}

}
