/*
 * Lists BSYS settings through SsConfigService, changes one value with changeSystemConfig, and
 * checks that JesConfig.getConfigValue returns the new value at once. The stored description must
 * be left as it was.
 */
package jes.ioc.s.bsys;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import jes.pub.entity.SubSystemConfig;
import jes.pub.runtime.JesConfig;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/** 任务 20：子系统参数经 SsConfigService 修改后，JesConfig 读到的就是新值 */
@SpringBootTest @AutoConfigureMockMvc @Transactional
class SsConfigServiceTest {
	@Autowired SsConfigService service;
	@Autowired JdbcTemplate jdbc;

	@Test
	void changedSettingIsWhatJesConfigReads() {
		// Positional insert of subsystem, key, value and description; BSYS_FOUR_EYES must then be
		// the only BSYS setting listed.
		jdbc.update("insert into jes_sub_system_config values ('BSYS','BSYS_FOUR_EYES','N','四眼')");
		List<SubSystemConfig> list = service.listSystemConfig("BSYS");
		assertThat(list).extracting(SubSystemConfig::getConfigKey).containsExactly("BSYS_FOUR_EYES");
		assertThat(JesConfig.getConfigValue("BSYS_FOUR_EYES")).isEqualTo("N");
		// The value is changed on the listed entity, which is then passed back whole.
		list.get(0).setConfigValue("Y");
		service.changeSystemConfig(list);
		assertThat(JesConfig.getConfigValue("BSYS_FOUR_EYES")).isEqualTo("Y");
		assertThat(jdbc.queryForObject("select CONFIG_DESC from jes_sub_system_config where CONFIG_KEY='BSYS_FOUR_EYES'", String.class)).isEqualTo("四眼");
	}
}
