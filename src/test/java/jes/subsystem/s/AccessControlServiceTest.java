/*
 * Checks that AccessControlService.init rebuilds jes_res_authority from roles held directly and
 * through a department, dropping stale rows.
 */
package jes.subsystem.s;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/** 规则：init 按直接持有和经部门持有的角色重建 jes_res_authority */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class AccessControlServiceTest {

	@Autowired
	AccessControlService accessControlService;
	@Autowired
	JdbcTemplate jdbc;

	@Test
	void initGivesResourcesOfRolesHeldDirectlyAndThroughDepartment() {
		jdbc.update("insert into jes_user (USER_ID, DEPART_ID) values ('u1','D1'), ('u2','D1'), ('u3', null)");
		// The inserts have no column lists and depend on each table's column order.
		jdbc.update("insert into jes_role_resource values ('BSYS','R1','MENU','m1',null), ('BSYS','R2','MENU','m2',null)");
		// R1 goes to u1 personally ('P'); R2 goes to department D1 ('D'), so both u1 and u2 get
		// m2.
		jdbc.update("insert into jes_role_member values ('BSYS','R1','u1','P'), ('BSYS','R2','D1','D')");
		// u3 has no department and no role, so this stale row must vanish.
		jdbc.update("insert into jes_res_authority values ('u3','BSYS','MENU','old')");
		accessControlService.init();
		// containsExactly also proves that no other authority rows remain.
		assertThat(jdbc.queryForList("select USER_ID || ':' || RES_IMP_ID from jes_res_authority order by 1", String.class))
				.containsExactly("u1:m1", "u1:m2", "u2:m2");
	}
}
