/*
 * Lists what a user holds through role membership, either personally (type P) or through the
 * user's department (type D): subsystems, roles within a subsystem, resources of a role, and
 * resource instances. Each query carries a ${member} slot that member fills with the matching
 * condition. entries then runs the query and maps each row to an ID and a display name.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.List;

import jes.tools.Entry;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 用户权限查询：用户以个人（P）或所在部门（D）身份持有的子系统、角色、资源类别、资源实例
 */
@Service
public class AuthorityService {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/** 用户作为成员的条件（别名 m 为 jes_role_member，参数为用户ID），类型不明时为 null */
	private String member(String type) {
		// Each condition has exactly one placeholder, which is bound to the user ID.
		if ("P".equals(type)) {
			return "m.MEMBER_TYPE = 'P' and m.ROLE_MEMBER = ?";
		}
		if ("D".equals(type)) {
			return "m.MEMBER_TYPE = 'D' and m.ROLE_MEMBER in (select DEPART_ID from jes_user where USER_ID = ?)";
		}
		return null;
	}

	private List<Entry<String, String>> entries(String type, String sql, Object... args) {
		// An unknown type yields an empty list without touching the database.
		if (member(type) == null) {
			return new ArrayList<Entry<String, String>>();
		}
		// Arguments bind by placeholder position after substitution, so callers order them to
		// match; a null NAME, as from a missed left join, falls back to the ID.
		return jdbcTemplate.query(sql.replace("${member}", member(type)), (rs, i) -> new Entry<String, String>(
				rs.getString("ID"), StringUtil.nvl(rs.getString("NAME"), rs.getString("ID"))), args);
	}

	public List<Entry<String, String>> getSsidByUserId(String type, String userId) {
		return entries(type, "select distinct m.SS_ID ID, s.SS_NAME NAME from jes_role_member m "
				+ "left join jes_sub_system s on s.SS_ID = m.SS_ID where ${member} order by 1", userId);
	}

	public List<Entry<String, String>> getRoleIdByUserId(String type, String userId, String ssId) {
		return entries(type, "select distinct m.ROLE_ID ID, r.ROLE_NAME NAME from jes_role_member m "
				+ "left join jes_auth_role r on r.ROLE_ID = m.ROLE_ID and r.SS_ID = m.SS_ID "
				+ "where ${member} and m.SS_ID = ? order by 1", userId, ssId);
	}

	public List<Entry<String, String>> getResIdByUserId(String type, String userId, String ssId, String roleId) {
		return entries(type, "select distinct rr.RES_ID ID, g.RESOURCE_NAME NAME from jes_role_resource rr "
				+ "left join jes_resource_reg g on g.RESOURCE_ID = rr.RES_ID and g.SS_ID = rr.SS_ID "
				+ "where rr.SS_ID = ? and rr.ROLE_ID = ? and exists (select 1 from jes_role_member m "
				+ "where m.SS_ID = rr.SS_ID and m.ROLE_ID = rr.ROLE_ID and ${member}) order by 1", ssId, roleId, userId);
	}

	/**
	 * Binding order is ssId, roleId, resId, then the user ID that fills the placeholder inside the
	 * exists clause.
	 */
	public List<Entry<String, String>> getResImpIdByUserId(String type, String userId, String ssId, String roleId,
			String resId) {
		return entries(type, "select distinct rr.RES_IMP_ID ID, rr.RES_IMP_NAME NAME from jes_role_resource rr "
				+ "where rr.SS_ID = ? and rr.ROLE_ID = ? and rr.RES_ID = ? and exists (select 1 from jes_role_member m "
				+ "where m.SS_ID = rr.SS_ID and m.ROLE_ID = rr.ROLE_ID and ${member}) order by 1",
				ssId, roleId, resId, userId);
	}
}
