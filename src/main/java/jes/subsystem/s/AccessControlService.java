/*
 * Rebuilds the derived user-resource table jes_res_authority from role members and role resources
 * in one transactional call.
 */
package jes.subsystem.s;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 访问控制：按角色成员和角色资源重建用户资源权限表 jes_res_authority
 */
@Service
public class AccessControlService {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/** 重建 jes_res_authority：人员成员直接取得角色资源，部门成员经其部门下的用户取得 */
	@Transactional
	public void init() {
		// Delete and insert run in one transaction when called through the Spring proxy, so a
		// failed insert rolls the table back instead of leaving it empty.
		jdbcTemplate.update("delete from jes_res_authority");
		// union drops duplicates, so a user who gets the same resource both personally and through
		// a department gets one row.
		jdbcTemplate.update("insert into jes_res_authority (USER_ID, SS_ID, RES_ID, RES_IMP_ID) "
				+ "select m.ROLE_MEMBER, r.SS_ID, r.RES_ID, r.RES_IMP_ID from jes_role_member m "
				+ "join jes_role_resource r on r.SS_ID = m.SS_ID and r.ROLE_ID = m.ROLE_ID where m.MEMBER_TYPE = 'P' "
				+ "union select u.USER_ID, r.SS_ID, r.RES_ID, r.RES_IMP_ID from jes_role_member m "
				+ "join jes_user u on u.DEPART_ID = m.ROLE_MEMBER "
				+ "join jes_role_resource r on r.SS_ID = m.SS_ID and r.ROLE_ID = m.ROLE_ID where m.MEMBER_TYPE = 'D'");
	}
}
