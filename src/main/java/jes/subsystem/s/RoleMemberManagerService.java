/*
 * Reads and writes role-member rows with JdbcTemplate against two tables of the same shape: the
 * main table T and the pending review table TE, and each public method picks one by its Eyes
 * suffix. Queries build their WHERE text by passing f.column:op maps to JdbcUtil.makeSqlCondition,
 * which replaces ${condition}; a blank ssId or roleId adds no filter. Query rows become string
 * maps through rows, and member changes can be recorded through AuditLogMapper.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.AuditLog;
import jes.pub.entity.RoleMember;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.AuditLogMapper;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.MapUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 角色成员管理：jes_role_member，四眼原则下经办数据在 jes_role_member_eyes
 */
@Service
public class RoleMemberManagerService {

	private static final String T = "jes_role_member", TE = "jes_role_member_eyes";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private AuditLogMapper auditLogMapper;

	/** 成员明细（带角色、子系统、人员/部门名称及机构），外层别名 m，条件见 ${condition} */
	private static String memberSql(String table) {
		// The subquery is wrapped and aliased m so filters and ordering can name derived columns
		// such as MEMBER_NAME. The name comes from the user when MEMBER_TYPE is P and from the
		// department when it is D. Institution columns stay null for departments because u is
		// null.
		return "select * from (select m.SS_ID, s.SS_NAME, m.ROLE_ID, r.ROLE_NAME, m.ROLE_MEMBER, m.MEMBER_TYPE, "
				+ "coalesce(u.USER_CNAME, d.DEPART_NAME) MEMBER_NAME, u.INST_ID, i.INST_NAME, i.INST_SMP_NAME from " + table
				+ " m left join jes_auth_role r on r.ROLE_ID = m.ROLE_ID and r.SS_ID = m.SS_ID"
				+ " left join jes_sub_system s on s.SS_ID = m.SS_ID"
				+ " left join jes_user u on m.MEMBER_TYPE = 'P' and u.USER_ID = m.ROLE_MEMBER"
				+ " left join jes_department d on m.MEMBER_TYPE = 'D' and d.DEPART_ID = m.ROLE_MEMBER"
				+ " left join jes_inst i on i.INST_ID = u.INST_ID) m where (1=1) ${condition}";
	}

	/** 查询结果转为文本值的Map（键为大写列名） */
	private List<HashMap<String, String>> rows(String sql, Object... args) {
		// Every column value is turned into text with toString and SQL nulls stay null, so numbers
		// and timestamps arrive as their Java text form.
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (Map<String, Object> r : jdbcTemplate.queryForList(sql, args)) {
			HashMap<String, String> m = new HashMap<String, String>();
			for (Map.Entry<String, Object> e : r.entrySet()) {
				m.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
			}
			list.add(m);
		}
		return list;
	}

	private static Map<String, String> roleCondition(String ssId, String roleId) {
		// Keys use the outer alias m, so any SQL combined with this map must alias its table m.
		return MapUtil.mapAnyString(new String[] { "f.m.SS_ID:eq", ssId, "f.m.ROLE_ID:eq", roleId });
	}

	public List<RoleMember> selectById(String roleId, String member) {
		return selectById(T, roleId, member);
	}

	public List<RoleMember> selectByIdEyes(String roleId, String member) {
		return selectById(TE, roleId, member);
	}

	private List<RoleMember> selectById(String table, String roleId, String member) {
		// Matches on role and member only; SS_ID is not filtered, so rows for the same role id
		// under several subsystems all come back.
		return jdbcTemplate.query("select SS_ID, ROLE_ID, ROLE_MEMBER, MEMBER_TYPE from " + table
				+ " where ROLE_ID = ? and ROLE_MEMBER = ?", new BeanPropertyRowMapper<RoleMember>(RoleMember.class), roleId, member);
	}

	public int addRoleMemberRelation(RoleMember rm) {
		return add(T, rm);
	}

	public int addRoleMemberRelationEyes(RoleMember rm) {
		return add(TE, rm);
	}

	private int add(String table, RoleMember rm) {
		return jdbcTemplate.update("insert into " + table + " (SS_ID, ROLE_ID, ROLE_MEMBER, MEMBER_TYPE) values (?, ?, ?, ?)",
				rm.getSsId(), rm.getRoleId(), rm.getRoleMember(), rm.getMemberType());
	}

	/** 删除角色的一个成员 */
	public int deleteRoleMemberRelation(RoleMember rm) {
		// Touches only the main table; pending rows in TE are left as they are.
		return jdbcTemplate.update("delete from " + T + " where SS_ID = ? and ROLE_ID = ? and ROLE_MEMBER = ?",
				rm.getSsId(), rm.getRoleId(), rm.getRoleMember());
	}

	/** 删除角色的全部成员（含经办数据） */
	public int deleteRoleMember(String roleId) {
		// Removes the role's rows from both tables whatever their SS_ID, and returns the sum of
		// both delete counts.
		return jdbcTemplate.update("delete from " + T + " where ROLE_ID = ?", roleId)
				+ jdbcTemplate.update("delete from " + TE + " where ROLE_ID = ?", roleId);
	}

	/** 角色的成员ID */
	public List<String> getRoleMemberRelation(RoleMember rm) {
		return memberIds(T, rm);
	}

	public List<String> getRoleMemberRelationEyes(RoleMember rm) {
		return memberIds(TE, rm);
	}

	private List<String> memberIds(String table, RoleMember rm) {
		String sql = JdbcUtil.makeSqlCondition(roleCondition(rm.getSsId(), rm.getRoleId()),
				"select m.ROLE_MEMBER from " + table + " m where (1=1) ${condition} order by m.ROLE_MEMBER");
		return jdbcTemplate.queryForList(sql, String.class);
	}

	/** 成员明细：页面条件（f.列名:op）及 roleId、ssId */
	public List<Map<String, String>> getRoleMemberRelation2(Map<String, String> params) {
		return memberRows(T, params);
	}

	public List<Map<String, String>> getRoleMemberRelation2Eyes(Map<String, String> params) {
		return memberRows(TE, params);
	}

	private List<Map<String, String>> memberRows(String table, Map<String, String> params) {
		// The role filters go in first and params are laid over them, so an f. key in params with
		// the same name replaces them. Plain keys such as ssId and roleId are skipped by
		// makeSqlCondition because they lack the f. prefix.
		Map<String, String> cond = new HashMap<String, String>(roleCondition(params.get("ssId"), params.get("roleId")));
		cond.putAll(params);
		return new ArrayList<Map<String, String>>(rows(JdbcUtil.makeSqlCondition(cond, memberSql(table))
				+ " order by m.SS_ID, m.ROLE_ID, m.ROLE_MEMBER"));
	}

	/** 角色成员的类型（P 人员，D 部门），无成员时为 null */
	public String getRoleType(String roleId) {
		// The table follows BSYS_FOUR_EYES_SENIOR (default N), so senior mode reads the pending
		// table. There is no ORDER BY, so the type comes from whichever row the database returns
		// first.
		String table = "Y".equals(JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N")) ? TE : T;
		List<String> types = jdbcTemplate.queryForList("select MEMBER_TYPE from " + table
				+ " where ROLE_ID = ?", String.class, roleId);
		return types.isEmpty() ? null : types.get(0);
	}

	/** 分页的角色成员关系 */
	public List<HashMap<String, String>> getRoleRelations(int start, int limit, String ssId, String roleId) {
		return relations(T, start, limit, ssId, roleId);
	}

	public List<HashMap<String, String>> getRoleRelationsEyes(int start, int limit, String ssId, String roleId) {
		return relations(TE, start, limit, ssId, roleId);
	}

	private List<HashMap<String, String>> relations(String table, int start, int limit, String ssId, String roleId) {
		// Arguments bind in SQL order, limit to LIMIT and start to OFFSET; for example start 20
		// and limit 10 return rows 21 to 30 of the sorted list.
		return rows(JdbcUtil.makeSqlCondition(roleCondition(ssId, roleId), memberSql(table))
				+ " order by m.SS_ID, m.ROLE_ID, m.ROLE_MEMBER limit ? offset ?", limit, start);
	}

	public int getCount(String ssId, String roleId) {
		return count(T, ssId, roleId);
	}

	public int getCountEyes(String ssId, String roleId) {
		return count(TE, ssId, roleId);
	}

	private int count(String table, String ssId, String roleId) {
		// Uses the same role filter as relations, so it gives the total needed to page those
		// results.
		Integer n = jdbcTemplate.queryForObject(JdbcUtil.makeSqlCondition(roleCondition(ssId, roleId),
				"select count(*) from " + table + " m where (1=1) ${condition}"), Integer.class);
		return n == null ? 0 : n;
	}

	/** 角色成员操作的审计日志 */
	public void insertAuditLog(String operType, RoleMember rm) {
		AuditLog al = new AuditLog();
		al.setSsId("BSYS");
		al.setOperType(operType);
		al.setOperObject("角色成员【role_member】");
		// The key text joins the three identifying fields with full-width semicolons; the user and
		// time come from the current login and the clock at call time.
		al.setOperObjectKey("SS_ID:" + rm.getSsId() + "；ROLE_ID:" + rm.getRoleId() + "；ROLE_MEMBER:" + rm.getRoleMember());
		al.setOperContent(operType + "：角色[" + rm.getRoleId() + "]成员[" + rm.getRoleMember() + "]");
		al.setOperUser(LoginManager.getUserId());
		al.setOperDateTime(DateUtil.getNowTime());
		auditLogMapper.insert(al);
	}
}
