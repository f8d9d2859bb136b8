/*
 * Runs the headquarters check against the seeded institutions inside a rolled-back transaction,
 * changing the table between calls.
 */
package jes.ioc.s.bsys;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/** 健康检查：机构中是否有总行 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class InstHasHeadDectectTest {

	@Autowired
	InstHasHeadDectect dectect;
	@Autowired
	JdbcTemplate jdbc;

	@Test
	void countsHeadOffices() {
		assertThat(dectect.test().getPercent()).isEqualTo(0.0);
		jdbc.update("insert into jes_inst (INST_ID, HEADQUARTERS_FLAG) values ('900', 'Y')");
		// With a second headquarters row the percent becomes 60.0, while the seeded single
		// headquarters gives 0.0.
		assertThat(dectect.test().getPercent()).isEqualTo(60.0);
		jdbc.update("update jes_inst set HEADQUARTERS_FLAG = 'N'");
		// Clearing every flag switches the result to the no-headquarters message.
		assertThat(dectect.test().getMsg()).isEqualTo("机构中未设置总行");
	}
}
