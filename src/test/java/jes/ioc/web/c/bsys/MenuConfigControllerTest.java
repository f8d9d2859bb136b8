/*
 * Checks the menu-config page and menu list in Chinese and English, then renames a menu. The test
 * seeds two BSYS menus, M2 under M1, with translations in jes_international_msg. The locale set on
 * each request picks which names come back for the menu, its parent and the subsystem.
 */
package jes.ioc.web.c.bsys;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;

/** 任务 10：菜单 */
@SpringBootTest @AutoConfigureMockMvc @Transactional
class MenuConfigControllerTest {
	@Autowired MockMvc mvc;
	@Autowired JdbcTemplate jdbc;

	@Test
	void listInBothLanguagesAndChange() throws Exception {
		// M1 has no parent, and M2 points to M1, so the list can show M2's parent name.
		jdbc.update("insert into jes_menu_info (SS_ID, MENU_ID, MENU_NAME, PARENT_ID) values ('BSYS','M1','系统管理',null),('BSYS','M2','部门','M1')");
		// Each row holds the Chinese and English names for one menu, keyed by subsystem, MENU_INFO
		// and menu id.
		jdbc.update("insert into jes_international_msg values ('BSYS','MENU_INFO','M1','系统管理','System'),('BSYS','MENU_INFO','M2','部门','Department')");
		mvc.perform(get("/menuConfig.do").param("f", "BSYS.0104").locale(Locale.CHINA)).andExpect(content().string(containsString("所有系统")));
		// Filtering by menuId gives one row. Under the Chinese locale the parent and subsystem
		// names come back in Chinese.
		mvc.perform(get("/getMenuList.ajax").param("f", "BSYS.0104").param("start", "0").param("limit", "10").param("menuId", "M2").locale(Locale.CHINA))
				.andExpect(jsonPath("$.count").value(1)).andExpect(jsonPath("$.menuList[0].MENU_NAME").value("部门"))
				.andExpect(jsonPath("$.menuList[0].PARENTNAME").value("系统管理")).andExpect(jsonPath("$.menuList[0].SS_NAME").value("基础系统"));
		// Under English the names come from the translation rows. M2 is the second row, and
		// SS_NAME falls back to the id "BSYS".
		mvc.perform(get("/getMenuList.ajax").param("f", "BSYS.0104").param("start", "0").param("limit", "10").param("ssId", "BSYS").locale(Locale.ENGLISH))
				.andExpect(jsonPath("$.count").value(2)).andExpect(jsonPath("$.menuList[1].MENU_NAME").value("Department"))
				.andExpect(jsonPath("$.menuList[1].PARENTNAME").value("System")).andExpect(jsonPath("$.menuList[1].SS_NAME").value("BSYS"));
		// The body is the text "1".
		mvc.perform(post("/changMenu.ajax").param("f", "BSYS.0104").param("ssId", "BSYS").param("menuId", "M2").param("menuName", "部门管理"))
				.andExpect(content().string("1"));
		// The rename is written to jes_menu_info itself.
		assertThat(jdbc.queryForObject("select MENU_NAME from jes_menu_info where MENU_ID='M2'", String.class)).isEqualTo("部门管理");
	}
}
