/*
 * Integration tests for the user-management controller, run through MockMvc against the database
 * with each test rolled back. They cover the user page, create, search, edit, move and delete,
 * business-admin rights, Excel export and re-import, the role tree, and the four-eyes branch. That
 * branch is switched on per test by a jes_sub_system_config row. Several steps depend on earlier
 * ones in the same test, for example the edit and move acting on the user just added.
 */
package jes.ioc.web.c.bsys;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;

/** 任务 8 用户页；任务 9 用户的双人复核(BSYS_FOUR_EYES_SENIOR=Y) */
@SpringBootTest @AutoConfigureMockMvc @Transactional
class ListUserControllerTest {
	@Autowired MockMvc mvc;
	@Autowired JdbcTemplate jdbc;

	/**
	 * Runs a single-value query. It throws if no row matches, so call it only when the row must
	 * exist.
	 */
	String q(String sql) { return jdbc.queryForObject(sql, String.class); }

	@Test
	void pageAddListEditMoveRemove() throws Exception {
		// With no BSYS_FOUR_EYES_SENIOR config row, the page renders the flag as "N".
		mvc.perform(get("/listUser.do").param("f", "BSYS.0203")).andExpect(status().isOk())
			.andExpect(content().string(containsString("var fourEyesSenior = \"N\"")));
		mvc.perform(post("/addUser.ajax").param("f", "BSYS.0203.add").param("userId", "u1").param("userCname", "张三")
			.param("instId", "000000").param("password", "p1")).andExpect(jsonPath("$.success").value(true));
		// The stored password is 64 characters long, so 'p1' is not kept as entered.
		assertThat(q("select PASSWORD from jes_user where USER_ID='u1'")).hasSize(64);
		// A second add with the same userId is refused.
		mvc.perform(post("/addUser.ajax").param("f", "BSYS.0203.add").param("userId", "u1"))
			.andExpect(jsonPath("$.success").value(false));
		// Total 2 is the one pre-existing user of 000000 plus u1.
		mvc.perform(get("/getUsers.ajax").param("f", "BSYS.0203.getUsers").param("start", "0").param("limit", "20")
			.param("instId", "000000")).andExpect(jsonPath("$.total").value(2));
		// Filters arrive as "f.<COLUMN>:<op>" parameters. A like on "张" matches only u1.
		mvc.perform(get("/getUserBycondition.ajax").param("f", "BSYS.0203.getUsers").param("start", "0").param("limit", "20")
			.param("f.USER_CNAME:like", "张")).andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.users[0].USER_ID").value("u1"));
		// The query result joins INST_NAME from the institution and leaves PASSWORD out.
		mvc.perform(get("/queryUser.ajax").param("f", "BSYS.0203.query").param("start", "0").param("limit", "20")
			.param("f.USER_ID:eq", "u1")).andExpect(jsonPath("$.total").value(1))
			.andExpect(jsonPath("$.users[0].INST_NAME").exists()).andExpect(jsonPath("$.users[0].PASSWORD").doesNotExist());
		// Only userCname is sent, and the edit still succeeds.
		mvc.perform(post("/editByPrimaryKey.ajax").param("f", "BSYS.0203.edit").param("userId", "u1").param("userCname", "李四"))
			.andExpect(jsonPath("$.success").value(true));
		assertThat(q("select USER_CNAME from jes_user where USER_ID='u1'")).isEqualTo("李四");
		// Gives the move a real target institution under 000000.
		jdbc.update("insert into jes_inst (INST_ID, INST_NAME, PARENT_INST_ID) values ('000001', 'B', '000000')");
		mvc.perform(post("/modUserInstByPrimaryKey.ajax").param("f", "BSYS.0203.edit").param("uIds", "u1").param("instId", "000001"))
			.andExpect(content().string(containsString("成功")));
		assertThat(q("select INST_ID from jes_user where USER_ID='u1'")).isEqualTo("000001");
		// This endpoint returns camelCase bean properties under data, again without the password.
		mvc.perform(get("/selectByPrimaryKey.ajax").param("f", "BSYS.0203.select").param("uId", "u1"))
			.andExpect(jsonPath("$.data.userCname").value("李四")).andExpect(jsonPath("$.data.password").doesNotExist());
		mvc.perform(post("/removeUser.ajax").param("f", "BSYS.0203.remove").param("uIds", "u1")).andExpect(jsonPath("$.success").value(true));
		assertThat(jdbc.queryForObject("select count(*) from jes_user where USER_ID='u1'", Integer.class)).isZero();
	}

	@Test
	void busAdminRights() throws Exception {
		// The user row is inserted directly, so the test exercises only the admin-rights
		// endpoints.
		jdbc.update("insert into jes_user (USER_ID, INST_ID) values ('u2', '000000')");
		// The body is the bare text "true", not JSON.
		mvc.perform(post("/addBusAdmin.ajax").param("f", "BSYS.0203").param("ssId", "BSYS").param("userId", "u2"))
			.andExpect(content().string("true"));
		assertThat(q("select BUS_ADMIN from jes_ss_admin where SS_ID='BSYS' and USER_ID='u2'")).isEqualTo("Y");
		mvc.perform(get("/getSsAdminsByUserId.ajax").param("f", "BSYS.0203").param("userId", "u2"))
			.andExpect(jsonPath("$.ssAdmins[0].ssId").value("BSYS")).andExpect(jsonPath("$.ssAdmins[0].busAdmin").value("Y"));
		// The response is not checked; only the row removal below is.
		mvc.perform(post("/deleteBusAdmin.ajax").param("f", "BSYS.0203").param("ssId", "BSYS").param("userId", "u2"));
		assertThat(jdbc.queryForObject("select count(*) from jes_ss_admin where USER_ID='u2'", Integer.class)).isZero();
	}

	@Test
	void exportsAndRoleTree() throws Exception {
		// The first export row is the header, so the first user, admin, sits in row 1.
		Sheet s = sheet(mvc.perform(get("/exportUserExcel.do").param("f", "BSYS.0203")).andReturn().getResponse().getContentAsByteArray());
		assertThat(s.getRow(0).getCell(0).getStringCellValue()).isEqualTo("用户编号");
		assertThat(s.getRow(1).getCell(0).getStringCellValue()).isEqualTo("admin");
		s = sheet(mvc.perform(get("/exportUserExtract.do").param("f", "BSYS.0203").param("instId", "000000")).andReturn().getResponse().getContentAsByteArray());
		assertThat(s.getRow(1).getCell(0).getStringCellValue()).isEqualTo("admin");
		// Gives admin one role R1 in BSYS, of member type 'P', to populate the tree.
		jdbc.update("insert into jes_auth_role (ROLE_ID, SS_ID, ROLE_NAME) values ('R1', 'BSYS', '角色一')");
		jdbc.update("insert into jes_role_member values ('BSYS', 'R1', 'admin', 'P')");
		// The root node returns two children, with ids "P" then "D" in that order.
		mvc.perform(get("/getUserRoleTree.ajax").param("f", "BSYS.0203").param("userId", "admin").param("node", "root"))
			.andExpect(jsonPath("$[*].id", contains("P", "D")));
		// Child ids extend the parent id with "|": the node "P|BSYS" yields "P|BSYS|R1", and the
		// text is the role name.
		mvc.perform(get("/getUserRoleTree.ajax").param("f", "BSYS.0203").param("userId", "admin").param("node", "P|BSYS"))
			.andExpect(jsonPath("$[0].id").value("P|BSYS|R1")).andExpect(jsonPath("$[0].text").value("角色一"));
	}

	@Test
	void importUsersExportedAndEdited() throws Exception {
		// Starts from a genuine export so the header row passes the import's format check.
		Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(
			mvc.perform(get("/exportUserExcel.do").param("f", "BSYS.0203")).andReturn().getResponse().getContentAsByteArray()));
		Sheet s = wb.getSheetAt(0);
		// Column 2 holds USER_CNAME, as the assertion on admin's name below shows.
		s.getRow(1).getCell(2).setCellValue("管理员2");
		// A new row needs only the user id in column 0 and the institution in column 3.
		s.createRow(2).createCell(0).setCellValue("u3");
		s.getRow(2).createCell(3).setCellValue("000000");
		// The HTML message carries the count 2, matching the one updated row and the one inserted
		// row.
		mvc.perform(imp("u.xls", bytes(wb))).andExpect(jsonPath("$.success").value(true))
			.andExpect(jsonPath("$.msg", containsString(">2&nbsp;")));
		assertThat(q("select INST_ID from jes_user where USER_ID='u3'")).isEqualTo("000000");
		assertThat(q("select USER_CNAME from jes_user where USER_ID='admin'")).isEqualTo("管理员2");
		// Zero bytes fail as a program error rather than as an empty file.
		refused(imp("u.xls", new byte[0]), "程序错误");
		// Valid workbook bytes are still refused when the file name is not .xls.
		refused(imp("u.txt", bytes(wb)), "xls");
		// After both data rows are removed only the header remains, which the import reports as an
		// empty file.
		s.removeRow(s.getRow(1));
		s.removeRow(s.getRow(2));
		refused(imp("u.xls", bytes(wb)), "空文件");
		// The file now has only a bad header, and the message is about the header, so the header
		// check runs before the empty-file check.
		s.getRow(0).getCell(0).setCellValue("x");
		refused(imp("u.xls", bytes(wb)), "不是用户");
	}

	@Test
	void fourEyesUserChanges() throws Exception {
		// Enables four-eyes mode for BSYS for this test only.
		jdbc.update("insert into jes_sub_system_config (SS_ID, CONFIG_KEY, CONFIG_VALUE) values ('BSYS', 'BSYS_FOUR_EYES_SENIOR', 'Y')");
		// In this mode the add goes to jes_user_eyes with EYES_STAT '1', not to jes_user, and it
		// writes a jes_eyes_log row of OPER_TYPE '1' whose key contains the user id.
		mvc.perform(post("/addUser.ajax").param("f", "BSYS.0203.add").param("userId", "u4").param("instId", "000000"))
			.andExpect(jsonPath("$.success").value(true));
		assertThat(q("select EYES_STAT from jes_user_eyes where USER_ID='u4'")).isEqualTo("1");
		assertThat(jdbc.queryForObject("select count(*) from jes_user where USER_ID='u4'", Integer.class)).isZero();
		assertThat(q("select OPER_KEY from jes_eyes_log where OPER_TYPE='1'")).contains("u4");
		// Total 2 includes u4 although u4 is not yet in jes_user, so the query also lists pending
		// rows.
		mvc.perform(get("/queryUser.ajax").param("f", "BSYS.0203.query").param("start", "0").param("limit", "20")
			.param("instId", "000000")).andExpect(jsonPath("$.total").value(2));
		// Submitting with eyesStat "2" copies the pending user into jes_user.
		mvc.perform(post("/submitEyesUser.ajax").param("f", "BSYS.0203.submitEyesUser").contentType(MediaType.APPLICATION_JSON)
			.content("[{\"userId\":\"u4\",\"eyesStat\":\"2\"}]")).andExpect(jsonPath("$.success").value(true));
		assertThat(q("select INST_ID from jes_user where USER_ID='u4'")).isEqualTo("000000");
		// The edit lands in jes_user_eyes, and jes_user keeps its old name until approval.
		mvc.perform(post("/editByPrimaryKey.ajax").param("f", "BSYS.0203.edit").param("userId", "admin").param("userCname", "甲"))
			.andExpect(jsonPath("$.success").value(true));
		assertThat(q("select USER_CNAME from jes_user_eyes where USER_ID='admin'")).isEqualTo("甲");
		assertThat(q("select USER_CNAME from jes_user where USER_ID='admin'")).isNotEqualTo("甲");
		// Sending eyesStat "2" applies the pending name to jes_user.
		mvc.perform(post("/editByPrimaryKey.ajax").param("f", "BSYS.0203.edit").param("userId", "admin").param("eyesStat", "2"))
			.andExpect(jsonPath("$.success").value(true));
		assertThat(q("select USER_CNAME from jes_user where USER_ID='admin'")).isEqualTo("甲");
	}

	/**
	 * Asserts that the request failed and that its msg contains the given fragment.
	 */
	void refused(org.springframework.test.web.servlet.RequestBuilder r, String why) throws Exception {
		mvc.perform(r).andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg", containsString(why)));
	}

	/**
	 * WorkbookFactory detects the format from the bytes, and only the first sheet is returned.
	 */
	static Sheet sheet(byte[] b) throws Exception { return WorkbookFactory.create(new ByteArrayInputStream(b)).getSheetAt(0); }

	/**
	 * Serializes the workbook, in whatever format it was loaded in, so edited sheets can be
	 * re-posted.
	 */
	static byte[] bytes(Workbook wb) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		wb.write(o);
		return o.toByteArray();
	}

	/**
	 * The multipart part must be named "importPath", and the file name is what the .xls check
	 * looks at.
	 */
	static org.springframework.test.web.servlet.RequestBuilder imp(String name, byte[] b) {
		return multipart("/importExcel.do").file(new MockMultipartFile("importPath", name, null, b)).param("f", "BSYS.0203.importExcel");
	}
}
