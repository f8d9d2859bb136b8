/*
 * Integration tests for the role-member controller. Members are added, listed, removed, refreshed
 * and exported, both directly and through the four-eyes tables. The seed step creates role R1,
 * user u1 and a MENU grant M1 on R1, so every membership change also shows up in u1's
 * jes_res_authority rows. rm builds the common request for member u1 of type 'P', and each call
 * varies only the endpoint and f.
 */
package jes.ioc.web.c.bsys;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.ByteArrayInputStream;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.annotation.Transactional;

/** 任务 14 角色成员，任务 9 角色成员的四眼分支 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class RoleMemberManagerControllerTest {

	@Autowired
	MockMvc mvc;
	@Autowired
	JdbcTemplate jdbc;

	@BeforeEach
	void seed() {
		// The role name 柜员 reappears in the exported sheet and in four-eyes log texts.
		jdbc.update("insert into jes_auth_role (ROLE_ID, SS_ID, ROLE_NAME) values ('R1', 'BSYS', '柜员')");
		jdbc.update("insert into jes_user (USER_ID, USER_CNAME, INST_ID) values ('u1', '张三', '000000')");
		// This grant is what turns membership into authority rows for u1.
		jdbc.update("insert into jes_role_resource (SS_ID, ROLE_ID, RES_ID, RES_IMP_ID) values ('BSYS', 'R1', 'MENU', 'M1')");
	}

	/**
	 * Posts ssId BSYS, role R1 and member u1 of type 'P'. Callers supply only the URL and f.
	 */
	private MockHttpServletRequestBuilder rm(String url, String f) {
		return post(url).param("f", f).param("ssId", "BSYS").param("roleId", "R1").param("roleMember", "u1").param("memberType", "P");
	}

	/**
	 * Prefixes "select count(*) from ", so pass a table name with an optional where clause.
	 */
	private int count(String sql) {
		return jdbc.queryForObject("select count(*) from " + sql, Integer.class);
	}

	@Test
	void addListRemoveMember() throws Exception {
		mvc.perform(get("/roleMemberManager.do").param("f", "BSYS.0302")).andExpect(content().string(
				org.hamcrest.Matchers.containsString("fourEyesSenior")));
		// Adding the same member twice gives "true" then "false", and only one row results.
		mvc.perform(rm("/addRoleMemberRelation.ajax", "BSYS.0302.add")).andExpect(content().string("true"));
		mvc.perform(rm("/addRoleMemberRelation.ajax", "BSYS.0302.add")).andExpect(content().string("false"));
		assertThat(count("jes_role_member where ROLE_ID='R1' and ROLE_MEMBER='u1' and MEMBER_TYPE='P'")).isEqualTo(1);
		// Membership copies R1's MENU grant into u1's authority.
		assertThat(count("jes_res_authority where USER_ID='u1' and RES_IMP_ID='M1'")).isEqualTo(1);
		// Only the first add is audited.
		assertThat(count("jes_audit_log where OPER_TYPE='新增权限'")).isEqualTo(1);

		// This endpoint returns just the member ids.
		mvc.perform(rm("/getRoleMemberRelation.ajax", "BSYS.0302.getRR")).andExpect(content().json("['u1']"));
		// The "2" variant joins each member's name and institution from jes_user.
		mvc.perform(get("/getRoleMemberRelation2.ajax").param("f", "BSYS.0302.getRR").param("ssId", "BSYS").param("roleId", "R1"))
				.andExpect(jsonPath("$[0].MEMBER_NAME").value("张三")).andExpect(jsonPath("$[0].INST_ID").value("000000"));
		// The body for R1 is "1".
		mvc.perform(post("/getRoleType.ajax").param("f", "BSYS.0302.getType").param("roleId", "R1")).andExpect(content().string("1"));
		// This endpoint takes sysId, not ssId.
		mvc.perform(get("/getRoleRelations.ajax").param("f", "BSYS.0302.getRRs").param("start", "0").param("limit", "10")
				.param("sysId", "BSYS").param("roleId", "R1"))
				.andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.roleRelations[0].ROLE_NAME").value("柜员"));

		// Removal deletes both the membership and the authority it gave.
		mvc.perform(rm("/removeRoleMemberRelation.ajax", "BSYS.0302.remove")).andExpect(content().string("true"));
		assertThat(count("jes_role_member where ROLE_ID='R1'")).isZero();
		assertThat(count("jes_res_authority where USER_ID='u1'")).isZero();
	}

	@Test
	void refreshCacheAndExport() throws Exception {
		// The member row is inserted directly, so u1 has no authority until the refresh.
		jdbc.update("insert into jes_role_member (SS_ID, ROLE_ID, ROLE_MEMBER, MEMBER_TYPE) values ('BSYS', 'R1', 'u1', 'P')");
		jdbc.update("insert into jes_menu_info (SS_ID, MENU_ID, MENU_NAME) values ('BSYS', 'M1', '用户管理')");
		// The refresh rebuilds authority from memberships and grants.
		mvc.perform(get("/refreshRoleMemberCache.ajax").param("f", "BSYS.0302")).andExpect(jsonPath("$.success").value(true));
		assertThat(count("jes_res_authority where USER_ID='u1' and RES_ID='MENU'")).isEqualTo(1);

		byte[] xls = mvc.perform(get("/exportExcel.do").param("f", "BSYS.0302").param("ssId", "BSYS"))
				.andReturn().getResponse().getContentAsByteArray();
		try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(xls))) {
			// Sheet 0 lists members, with the member name in column 5.
			assertThat(wb.getSheetAt(0).getRow(0).getCell(0).getStringCellValue()).isEqualTo("系统编号");
			assertThat(wb.getSheetAt(0).getRow(1).getCell(5).getStringCellValue()).isEqualTo("张三");
			// Sheet 1 lists grants, with the menu name joined from jes_menu_info in column 7.
			assertThat(wb.getSheetAt(1).getRow(1).getCell(7).getStringCellValue()).isEqualTo("用户管理");
		}
	}

	@Test
	void fourEyesSeniorGoesToEyesTable() throws Exception {
		// Enables four-eyes mode for BSYS for this test only.
		jdbc.update("insert into jes_sub_system_config (SS_ID, CONFIG_KEY, CONFIG_VALUE) values ('BSYS', 'BSYS_FOUR_EYES_SENIOR', 'Y')");
		mvc.perform(rm("/addRoleMemberRelation.ajax", "BSYS.0302.add")).andExpect(content().string("true"));
		// The duplicate check also covers pending rows.
		mvc.perform(rm("/addRoleMemberRelation.ajax", "BSYS.0302.add")).andExpect(content().string("false"));
		assertThat(count("jes_role_member_eyes where ROLE_ID='R1' and ROLE_MEMBER='u1' and MEMBER_TYPE='P'")).isEqualTo(1);
		assertThat(count("jes_role_member")).isZero();
		// The log text has the form "为角色[roleId][roleName]添加成员[memberId][memberName]".
		assertThat(jdbc.queryForObject("select OPER_DESC from jes_eyes_log where OPER_TYPE='4' and OPER_STAT='1'", String.class))
				.isEqualTo("为角色[R1][柜员]添加成员[u1][张三]");
		// Pending members show up in both lists.
		mvc.perform(rm("/getRoleMemberRelation.ajax", "BSYS.0302.getRR")).andExpect(content().json("['u1']"));
		mvc.perform(get("/getRoleRelations.ajax").param("f", "BSYS.0302.getRRs").param("start", "0").param("limit", "10")
				.param("sysId", "BSYS").param("roleId", "R1")).andExpect(jsonPath("$.total").value(1));
		// 部门成员；只在正式用户表中的成员
		mvc.perform(post("/addRoleMemberRelation.ajax").param("f", "BSYS.0302.add").param("ssId", "BSYS").param("roleId", "R1")
				.param("roleMember", "D1").param("memberType", "D")).andExpect(content().string("true"));
		// D1 has no user row, so its name bracket is empty.
		assertThat(count("jes_eyes_log where OPER_TYPE='4' and OPER_DESC='为角色[R1][柜员]添加成员[D1][]'")).isEqualTo(1);
		mvc.perform(rm("/removeRoleMemberRelation.ajax", "BSYS.0302.remove")).andExpect(content().string("true"));
		// Puts u1 in jes_user_eyes as well, for the second removal.
		jdbc.update("insert into jes_user_eyes (USER_ID, USER_CNAME, INST_ID, EYES_STAT) values ('u1', '张三', '000000', '2')");
		mvc.perform(rm("/removeRoleMemberRelation.ajax", "BSYS.0302.remove")).andExpect(content().string("true"));
		// Both removals log 张三, whether or not a row for u1 also exists in jes_user_eyes.
		assertThat(count("jes_eyes_log where OPER_TYPE='5' and OPER_DESC='为角色[R1][柜员]删除成员[u1][张三]'")).isEqualTo(2);
	}
}
