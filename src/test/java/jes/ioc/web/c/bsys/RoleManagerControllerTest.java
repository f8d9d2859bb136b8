/*
 * Integration tests for the role-manager controller. Roles are created, read, updated and deleted,
 * and a role's resource grants are listed, saved, exported and removed, both directly and through
 * the four-eyes tables. The arrange step seeds role R1 with admin as a member and registers two
 * resources: OPER, a text-defined list, and INST, a tree read by SQL. Saving grants therefore also
 * refreshes admin's jes_res_authority rows.
 */
package jes.ioc.web.c.bsys;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.ByteArrayInputStream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;

/** 任务 12 角色、13 角色资源、9 角色资源四眼分支 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class RoleManagerControllerTest {

	/** saveRoleResMg 的请求体：R1 的 INST 资源只留 000001 */
	static final String SAVE_INST_000001 = "[{\"roleId\":\"R1\",\"ssId\":\"BSYS\",\"resId\":\"INST\",\"resImps\":[{\"id\":\"000001\",\"name\":\"分行\"}]}]";
	/**
	 * Lists R1's INST resources. The total is 1 after a normal save and 2 in four-eyes mode.
	 */
	static final String GET_INST_RESOURCE = "/getResource.ajax?roleId=R1&ssId=BSYS&resType=INST&start=0&limit=10";

	@Autowired
	MockMvc mvc;
	@Autowired
	JdbcTemplate jdbc;

	@BeforeEach
	void arrange() {
		// Seeds R1 as the only role, which addRefusedForExistingIdOrName relies on for its count
		// of 1.
		jdbc.update("insert into jes_auth_role values ('R1','BSYS','角色一','N','Y',null)");
		// A text resource lists its implementations inline as id:label pairs separated by ';'.
		jdbc.update("insert into jes_resource_reg values ('OPER','BSYS','操作','list','text','add:新增;del:删除')");
		// A sql resource must alias its columns to res_imp_id, res_imp_name and parent_id. The
		// tree endpoint nests rows by parent_id.
		jdbc.update("insert into jes_resource_reg values ('INST','BSYS','机构','tree','sql',"
				+ "'select INST_ID as res_imp_id, INST_SMP_NAME as res_imp_name, PARENT_INST_ID as parent_id from jes_inst')");
		// Adds 000001 under 000000, so the INST tree has one child.
		jdbc.update("insert into jes_inst (INST_ID, INST_SMP_NAME, PARENT_INST_ID) values ('000001','分行','000000')");
		// Makes admin a member of R1, so grant changes reach admin's authority rows.
		jdbc.update("insert into jes_role_member values ('BSYS','R1','admin','P')");
	}

	/**
	 * Prefixes "select count(*) from ", so pass a table name with an optional where clause.
	 */
	int count(String sql) {
		return jdbc.queryForObject("select count(*) from " + sql, Integer.class);
	}

	@Test
	void rolePageTreeAddReadUpdateDelete() throws Exception {
		mvc.perform(get("/roleManager.do?f=BSYS.0301")).andExpect(content().string(Matchers.containsString("\"OPER\"")));
		// Roles are grouped under their subsystem, with text formatted as "[id]name".
		mvc.perform(get("/getRoleTree.ajax?f=BSYS.0301.getRoleTree"))
				.andExpect(jsonPath("$[0].id").value("BSYS")).andExpect(jsonPath("$[0].children[0].text").value("[R1]角色一"));
		// success is the string "true", not a boolean.
		mvc.perform(post("/addRole.ajax").param("roleId", "R2").param("ssId", "BSYS").param("roleName", "角色二")
				.param("headquartersFlag", "N").param("enabled", "Y")).andExpect(jsonPath("$.success").value("true"));
		assertThat(count("jes_auth_role where ROLE_ID='R2' and ROLE_NAME='角色二'")).isEqualTo(1);
		mvc.perform(get("/getRole.ajax?ssId=BSYS&roleId=R2")).andExpect(jsonPath("$.data.roleName").value("角色二"));
		mvc.perform(post("/updateRole.ajax").param("roleId", "R2").param("ssId", "BSYS").param("roleName", "改名")
				.param("headquartersFlag", "N").param("enabled", "N")).andExpect(jsonPath("$.success").value("true"));
		assertThat(count("jes_auth_role where ROLE_ID='R2' and ROLE_NAME='改名' and ENABLED='N'")).isEqualTo(1);
		// Gives R1 a grant so the delete is seen to cascade.
		jdbc.update("insert into jes_role_resource values ('BSYS','R1','OPER','add','新增')");
		// Deleting a role also removes its resource grants and memberships.
		mvc.perform(post("/deleteRole.ajax").param("roleId", "R1").param("ssId", "BSYS")).andExpect(content().string("success"));
		assertThat(count("jes_auth_role where ROLE_ID='R1'") + count("jes_role_resource where ROLE_ID='R1'")
				+ count("jes_role_member where ROLE_ID='R1'")).isZero();
	}

	@Test
	void addRefusedForExistingIdOrName() throws Exception {
		// A duplicate id is refused even with a new name.
		mvc.perform(post("/addRole.ajax").param("roleId", "R1").param("ssId", "BSYS").param("roleName", "新名"))
				.andExpect(jsonPath("$.success").value("false"));
		// A duplicate name is refused even with a new id.
		mvc.perform(post("/addRole.ajax").param("roleId", "R9").param("ssId", "BSYS").param("roleName", "角色一"))
				.andExpect(jsonPath("$.success").value("false"));
		assertThat(count("jes_auth_role")).isEqualTo(1);
	}

	@Test
	void roleResources() throws Exception {
		jdbc.update("insert into jes_role_resource values ('BSYS','R1','OPER','add','新增')");
		jdbc.update("insert into jes_role_resource values ('BSYS','R1','INST','000000','总行')");
		// One entry per resource. items is a JSON string, which is why substrings are matched.
		// OPER yields a checked checkbox for "add", and INST points to the tree endpoint.
		mvc.perform(get("/getResourceBySSID.ajax?f=BSYS.0301.getResourceBySSID&ssId=BSYS&roleId=R1"))
				.andExpect(jsonPath("$.length()").value(2)).andExpect(jsonPath("$[*].items", Matchers.hasItems(
						Matchers.containsString("\"itemId\":\"add\",\"labelAlign\":\"right\",\"inputValue\":\"Y\",\"checked\":true"),
						Matchers.containsString("getResourceImpTree.ajax"))));
		// Each implementation is marked selected 'Y' or 'N' against R1's grants.
		mvc.perform(get("/getResourceImpList.ajax?f=BSYS.0301.getResourceImpList&ssId=BSYS&resId=INST&roleId=R1"))
				.andExpect(jsonPath("$[?(@.res_imp_id=='000000')].selected").value("Y"))
				.andExpect(jsonPath("$[?(@.res_imp_id=='000001')].selected").value("N"));
		// The tree nests 000001 under 000000, and checked follows the grants.
		mvc.perform(get("/getResourceImpTree.ajax?f=BSYS.0301.getResourceImpTree&ssId=BSYS&resId=INST&roleId=R1"))
				.andExpect(jsonPath("$[0].id").value("000000")).andExpect(jsonPath("$[0].checked").value(true))
				.andExpect(jsonPath("$[0].children[0].resImpName").value("分行"))
				.andExpect(jsonPath("$[0].children[0].checked").value(false));
		// The save replaces R1's INST grants with the list sent, so 000000 is dropped.
		mvc.perform(post("/saveRoleResMg.ajax?f=BSYS.0301.saveRoleResMg").contentType(MediaType.APPLICATION_JSON)
				.content(SAVE_INST_000001))
				.andExpect(jsonPath("$.success").value(true));
		assertThat(jdbc.queryForList("select RES_IMP_ID from jes_role_resource where RES_ID='INST'", String.class))
				.containsExactly("000001");
		// admin's authority is rebuilt to the new grant.
		assertThat(count("jes_res_authority where USER_ID='admin' and RES_ID='INST' and RES_IMP_ID='000001'")).isEqualTo(1);
		mvc.perform(get(GET_INST_RESOURCE))
				.andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.resourceList[0].RESOURCE_NAME").value("机构"));
		// An empty resType lists both resources.
		mvc.perform(get("/getResource.ajax?roleId=R1&ssId=BSYS&resType=&start=0&limit=10")).andExpect(jsonPath("$.total").value(2));
		byte[] xls = mvc.perform(get("/exportExcel.do?f=BSYS.0301&ssId=BSYS")).andReturn().getResponse().getContentAsByteArray();
		Sheet sheet = WorkbookFactory.create(new ByteArrayInputStream(xls)).getSheetAt(0);
		// Last row index 2 means a header plus two data rows.
		assertThat(sheet.getLastRowNum()).isEqualTo(2);
		assertThat(sheet.getRow(0).getCell(2).getStringCellValue() + sheet.getRow(1).getCell(2).getStringCellValue()).isEqualTo("角色IDR1");
		// Removes every INST grant of R1.
		mvc.perform(post("/deleteResByRoleResId.ajax?f=BSYS.0301.deleteResByRoleResId&roleId=R1&resId=INST&ssId=BSYS"));
		assertThat(count("jes_role_resource where RES_ID='INST'")).isZero();
		// After the refresh no authority remains for INST.
		mvc.perform(post("/refreshRoleCache.ajax?f=BSYS.0301"));
		assertThat(count("jes_res_authority where RES_ID='INST'")).isZero();
	}

	@Test
	void roleResourceFourEyes() throws Exception {
		// Enables four-eyes mode for BSYS for this test only.
		jdbc.update("insert into jes_sub_system_config (SS_ID, CONFIG_KEY, CONFIG_VALUE) values ('BSYS','BSYS_FOUR_EYES_SENIOR','Y')");
		// A pending grant of 000000 already exists in the eyes table.
		jdbc.update("insert into jes_role_resource_eyes values ('BSYS','R1','INST','000000','总行')");
		mvc.perform(post("/saveRoleResMg.ajax?f=BSYS.0301.saveRoleResMg").contentType(MediaType.APPLICATION_JSON)
				.content(SAVE_INST_000001))
				.andExpect(jsonPath("$.success").value(true));
		// In this mode the save leaves jes_role_resource untouched.
		assertThat(count("jes_role_resource")).isZero();
		assertThat(count("jes_role_resource_eyes where RES_IMP_ID='000001'")).isEqualTo(1);
		// The save writes two log rows, of OPER_TYPE "6" and "7", ordered so the assertion is
		// stable.
		assertThat(jdbc.queryForList("select OPER_TYPE from jes_eyes_log order by OPER_TYPE", String.class)).containsExactly("6", "7");
		// The listing counts pending rows, giving 2 where the normal save gave 1.
		mvc.perform(get(GET_INST_RESOURCE)).andExpect(jsonPath("$.total").value(2));
		mvc.perform(get("/getResourceImpList.ajax?f=BSYS.0301.getResourceImpList&ssId=BSYS&resId=INST&roleId=R1"))
				.andExpect(jsonPath("$[?(@.selected=='Y')]", Matchers.hasSize(2)));
	}
}
