/*
 * Manages role records through the role mapper and writes an audit-log row after each add, delete
 * and successful update. The three private audit helpers share one base entry from getAuditLog and
 * differ only in the operation type and content messages they set. It also produces SQL text that
 * wraps a caller-supplied query and flags which of its rows are already assigned to a given role
 * and resource.
 */
package jes.ioc.s.bsys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.bsys.AuthRoleMapper;
import jes.ioc.entity.bsys.AuthRole;
import jes.ioc.entity.bsys.AuthRoleKey;
import jes.pub.entity.AuditLog;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.AuditLogMapper;
import jes.subsystem.s.MessagesSupport;
import jes.utils.DateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuthRoleService{
	
	@Autowired
	private AuthRoleMapper authRoleMapper;
	@Autowired
	private AuditLogMapper auditLogMapper;
	
	/**
	 * Builds the fields every role audit entry shares: subsystem BSYS, the operator ID from the
	 * current login, a localized object label, a key text combining the role's subsystem ID and
	 * role ID, and the current time. The callers then add the operation type and content.
	 */
	private AuditLog getAuditLog(AuthRole role){
		AuditLog al = new AuditLog();
    	al.setSsId("BSYS");
    	al.setOperObject(MessagesSupport.getLoggerMessage("beehive.src.jes.beehive.vm.taskManager2.jues",null) + "【role】"); //操作对象
    	al.setOperUser(LoginManager.getLogin().getUserId()); //操作人员
    	al.setOperObjectKey(MessagesSupport.getLoggerMessage("jes.WebContent.res.js.sys.summaryRelation.xt",null) + "ID：" + role.getSsId() + "；" 
    	            + MessagesSupport.getLoggerMessage("beehive.src.jes.beehive.vm.taskManager2.jsbh",null) + "：" + role.getRoleId()); //操作主键
    	al.setOperDateTime(DateUtil.getNowTime()); //操作时间
		return al;
	}
	private void addRoleAuditLog(AuthRole role){
		AuditLog al = getAuditLog(role);
		// The message arguments are in the order subsystem ID, role ID, role name, and they fill
		// the placeholders of the content message.
		Object[] args = {role.getSsId(),role.getRoleId(),role.getRoleName()};
    	al.setOperType(MessagesSupport.getLoggerMessage("jes.ioc.s.sys.AuthRoleService.OperTypeNewRoles",null)); //新增角色
    	al.setOperContent(MessagesSupport.getLoggerMessage("jes.ioc.s.sys.AuthRoleService.OperContentDeleteRoles",args)); //增加角色
    	auditLogMapper.insert(al);
	}
	
	private void updateRoleAuditLog(AuthRole role){
		AuditLog al = getAuditLog(role);
		Object[] args = {role.getSsId(),role.getRoleId(),role.getRoleName()};
    	al.setOperType(MessagesSupport.getLoggerMessage("jes.ioc.s.sys.AuthRoleService.OperTypeUpdateRoles",null)); //修改角色
    	al.setOperContent(MessagesSupport.getLoggerMessage("jes.ioc.s.sys.AuthRoleService.OperContentDeleteRoles",args)); //修改角色
    	auditLogMapper.insert(al);
	}
	
	private void deleteRoleAuditLog(AuthRole role){
		AuditLog al = getAuditLog(role);
		Object[] args = {role.getSsId(),role.getRoleId(),role.getRoleName()};
    	al.setOperType(MessagesSupport.getLoggerMessage("jes.ioc.s.sys.AuthRoleService.OperTypeDeleteRoles",null));//删除角色
    	al.setOperContent(MessagesSupport.getLoggerMessage("jes.ioc.s.sys.AuthRoleService.OperContentDeleteRoles",args));//删除角色
    	auditLogMapper.insert(al);
	}
	
	
	public List<AuthRole> allRoles(){
		
		return authRoleMapper.getAll();
	}


	public void addRole(AuthRole role) {
		// The audit entry is written only after the insert returns, so an insert that throws
		// leaves no log row.
		authRoleMapper.insert(role);
		addRoleAuditLog(role);
	}
	public AuthRole selectAuthRole(AuthRoleKey key){
		return authRoleMapper.selectByPrimaryKey(key);
	}


	public List<AuthRole> selectAuthRoleByRoleId(String roleId, String roleName) {
		Map<String,String>params=new HashMap<String,String>();
		params.put("roleId",roleId);
		params.put("roleName", roleName);

		return authRoleMapper.selectByRoleId(params);
	}
	public void deleteRole(AuthRoleKey key) {
		// The role is read before the delete so that its name is still available for the audit
		// entry.
		AuthRole role = selectAuthRole(key);
		authRoleMapper.deleteByPrimaryKey(key);
		deleteRoleAuditLog(role);
	}

	public int updateRole(AuthRole role) {
		int result = authRoleMapper.updateByPrimaryKey(role);
		// A zero count, for example when no row has the given key, skips the audit entry; the
		// count is returned either way.
		if(result > 0){
			updateRoleAuditLog(role);
		}
		return result;
	}

	// 单引号转义，防止拼接的SQL被注入
	private String escapeSql(String value) {
		// Doubles each single quote so that a value like it's becomes it''s inside a quoted SQL
		// literal. A null is passed through, and StringBuffer appends it as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	public String getSelectedSQL(String ssId, String resId, String roleId, String sql) {
		StringBuffer buffer = new StringBuffer();
		// The caller's query becomes subquery a. Rows whose res_imp_id appears in
		// jes_role_resource for the given subsystem, role and resource get selected = 'Y' and all
		// others get 'N'; every column of a is kept.
		return buffer.append("select case when b.res_imp_id is null then 'N' else 'Y' end as selected ,a.* from (")
			.append(sql).append(") a left join (select res_imp_id,res_imp_name from jes_role_resource where ss_id='")
			.append(escapeSql(ssId)).append("' and ROLE_ID='")
			.append(escapeSql(roleId)).append("' and Res_Id='")
			.append(escapeSql(resId)).append("' )  b   on a.res_imp_id=b.res_imp_id ")
			.toString();
	}

    /**
     * Same shape as getSelectedSQL, but the assignments are looked up in jes_role_resource_eyes.
     */
    public String getSelectedSQLEyes(String ssId, String resId, String roleId, String sql) {
        StringBuffer buffer = new StringBuffer();
        return buffer.append("select case when b.res_imp_id is null then 'N' else 'Y' end as selected ,a.* from (")
            .append(sql).append(") a left join (select res_imp_id,res_imp_name from jes_role_resource_eyes where ss_id='")
            .append(escapeSql(ssId)).append("' and ROLE_ID='")
            .append(escapeSql(roleId)).append("' and Res_Id='")
            .append(escapeSql(resId)).append("' )  b   on a.res_imp_id=b.res_imp_id ")
            .toString();
    }


	
}
