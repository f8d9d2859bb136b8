/*
 * Checks the detector for users whose institution does not exist, before and after adding one such
 * user in a rolled-back transaction.
 */
package jes.ioc.s.bsys;

import static org.assertj.core.api.Assertions.assertThat;

import jes.tools.DectectResult;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/** 健康检查：所属机构不存在的用户 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class NotInstMemberDectectTest {

	@Autowired
	NotInstMemberDectect dectect;
	@Autowired
	JdbcTemplate jdbc;

	@Test
	void listsUsersOutsideInstitutions() {
		assertThat(dectect.test().getPercent()).isEqualTo(0.0);
		// INST_ID NOPE matches no institution row.
		jdbc.update("insert into jes_user (USER_ID, USER_CNAME, INST_ID) values ('u9', '张三', 'NOPE')");
		DectectResult dr = dectect.test();
		assertThat(dr.getPercent()).isEqualTo(100.0);
		// The message must give the count as "1名" and list the user as a quoted "id：name" pair.
		assertThat(dr.getMsg()).contains("1名", "\"u9：张三\"");
	}
}
