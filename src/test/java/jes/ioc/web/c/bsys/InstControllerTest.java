/*
 * Exercises institution management through MockMvc against the seeded root 000000, with each
 * test's changes rolled back. It covers list, tree and detail reads, cache refresh, add, edit,
 * reparent, enable and remove, the refusal codes for bad adds and blocked removals, and an Excel
 * round trip. Direct calls to InstService and IcContentMapper check importing from a bad path and
 * reading one row of a two-key table.
 */
package jes.ioc.web.c.bsys;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import jes.ioc.dao.bsys.IcContentMapper;
import jes.ioc.entity.bsys.IcContent;
import jes.ioc.s.bsys.InstService;
import jes.pub.runtime.Login;
import jes.subsystem.dao.InstMapper;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.transaction.annotation.Transactional;

/** 机构管理 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class InstControllerTest {

	@Autowired
	MockMvc mvc;
	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	InstMapper instMapper;
	@Autowired
	InstService instService;
	@Autowired
	IcContentMapper icContentMapper;

	/**
	 * Gives the root legal person code L0 and adds branch 100 under it as a non-legal-person
	 * institution, so every test starts with a two-level tree.
	 */
	@BeforeEach
	void setUp() {
		jdbc.update("update jes_inst set LEGAL_PERSON_CODE = 'L0' where INST_ID = '000000'");
		jdbc.update("insert into jes_inst (INST_ID, INST_NAME, INST_SMP_NAME, PARENT_INST_ID, LEGAL_PERSON_FLAG) "
				+ "values ('100', '分行一', '一分', '000000', 'N')");
	}

	/**
	 * Reads one column of an institution as a string; the column name is put straight into the
	 * SQL.
	 */
	private String col(String column, String id) {
		return jdbc.queryForObject("select " + column + " from jes_inst where INST_ID = ?", String.class, id);
	}

	/**
	 * ids is comma-separated, and the body is the result code the tests compare.
	 */
	private ResultActions removeInst(String ids) throws Exception {
		return mvc.perform(post("/removeInst.ajax").param("f", "BSYS.0201.removeInst").param("ids", ids));
	}

	/**
	 * Uploads bytes as part filePath under any file name, so the extension check can be tested
	 * apart from the content.
	 */
	private ResultActions importInstExcel(String fileName, byte[] content) throws Exception {
		return mvc.perform(multipart("/importInstExcel.do").file(new MockMultipartFile("filePath", fileName, null, content))
				.param("f", "BSYS.0201"));
	}

	@Test
	void browseAndRead() throws Exception {
		mvc.perform(get("/instList.do").param("f", "BSYS.0201"))
				.andExpect(content().string(containsString("var userId = \"admin\"")));
		// Without pId only the top level comes back; contains() needs exactly that one id, in
		// order.
		mvc.perform(get("/getInsts.ajax").param("f", "BSYS.0201.getInsts"))
				.andExpect(jsonPath("$.insts[*].instId").value(contains("000000")));
		mvc.perform(get("/getInsts.ajax").param("f", "BSYS.0201.getInsts").param("pId", "000000"))
				.andExpect(jsonPath("$.insts[*].instId").value(contains("100")));
		// With flag 1 and an INST_NAME like filter, the partial name 分行 finds only 100.
		mvc.perform(get("/getInsts.ajax").param("f", "BSYS.0201.getInsts").param("flag", "1")
				.param("f.INST_NAME:like", "分行"))
				.andExpect(jsonPath("$.insts[*].instId").value(contains("100")));
		// The tree nests 100 under the root and labels it "[id]short name".
		mvc.perform(get("/getInstsTree.ajax").param("f", "BSYS.0201.getInstsTree"))
				.andExpect(jsonPath("$[0].id").value("000000"))
				.andExpect(jsonPath("$[0].children[0].text").value("[100]一分"));
		// 非法人机构显示上级的法人代码
		mvc.perform(get("/getInfoById.ajax").param("f", "BSYS.0201.getInfoById").param("id", "100"))
				.andExpect(jsonPath("$.success").value(true))
				.andExpect(jsonPath("$.data.instName").value("分行一"))
				.andExpect(jsonPath("$.data.legalPersonCode").value("L0"));
		// 刷新缓存后，缓存里有刷新前新增的机构
		Login.getCachedBank(instMapper);
		// The cache is loaded before this insert, so finding 900 after refresh proves it was
		// reloaded.
		jdbc.update("insert into jes_inst (INST_ID, PARENT_INST_ID) values ('900', '000000')");
		mvc.perform(get("/refreshInstCache.ajax").param("f", "BSYS.0201")).andExpect(jsonPath("$.success").value(true));
		assertThat(Login.getCachedBank(instMapper)).containsKey("900");
	}

	@Test
	void addEditMoveEnableRemove() throws Exception {
		mvc.perform(post("/addInst.ajax").param("f", "BSYS.0201.addInst").param("instId", "200")
				.param("instName", "分行二").param("parentInstId", "100").param("legalPersonFlag", "N"))
				.andExpect(jsonPath("$.success").value("true"));
		assertThat(col("PARENT_INST_ID", "200")).isEqualTo("100");
		// CREATE_TIME is filled in although the request does not send it.
		assertThat(col("CREATE_TIME", "200")).isNotBlank();
		mvc.perform(post("/editInst.ajax").param("f", "BSYS.0201.editInst").param("instId", "200")
				.param("instName", "分行贰").param("parentInstId", "100").param("legalPersonFlag", "N"))
				.andExpect(jsonPath("$.success").value("true"));
		assertThat(col("INST_NAME", "200")).isEqualTo("分行贰");
		mvc.perform(post("/changePid.ajax").param("f", "BSYS.0201.changePid").param("instId", "200")
				.param("parentInstId", "000000")).andExpect(content().string("1"));
		assertThat(col("PARENT_INST_ID", "200")).isEqualTo("000000");
		mvc.perform(post("/changeEnabled.ajax").param("f", "BSYS.0201.changeEnabled").param("instId", "200")
				.param("enabled", "N")).andExpect(content().string("1"));
		assertThat(col("ENABLED", "200")).isEqualTo("N");
		// 200 was moved to the root above, so 100 has no child left, and both go with the answer
		// "1".
		removeInst("100,200").andExpect(content().string("1"));
		assertThat(jdbc.queryForObject("select count(*) from jes_inst where INST_ID in ('100','200')", Integer.class)).isZero();
	}

	@Test
	void refusals() throws Exception {
		// Each row is instId, parentInstId, legalPersonFlag, legalPersonCode and the expected
		// success text. The rows cover unknown parent 999, a parent equal to the id, the existing
		// id 100, and legal person code L0 already held by the root.
		String[][] adds = { { "300", "999", "N", "", "noPid" }, { "100", "100", "N", "", "pid=id" },
				{ "100", "000000", "N", "", "isExitId" }, { "300", "", "Y", "L0", "isLpc" } };
		for (String[] a : adds) {
			mvc.perform(post("/addInst.ajax").param("f", "BSYS.0201.addInst").param("instId", a[0])
					.param("parentInstId", a[1]).param("legalPersonFlag", a[2]).param("legalPersonCode", a[3]))
					.andExpect(jsonPath("$.success").value(a[4]));
		}
		jdbc.update("insert into jes_inst (INST_ID, PARENT_INST_ID) values ('110', '100')");
		// 100 now has child 110, so removal answers "2" and deletes nothing.
		removeInst("100").andExpect(content().string("2"));
		jdbc.update("insert into jes_user (USER_ID, INST_ID) values ('u110', '110')");
		// A user in 110 blocks its removal with "3".
		removeInst("110").andExpect(content().string("3"));
		jdbc.update("delete from jes_user where USER_ID = 'u110'");
		jdbc.update("insert into jes_summary_rela (SUMMARY_TYPE_ID, SUPERIOR_INST_ID, SUBORDINATE_INST_ID) values ('T', 'ROOT', '110')");
		// A summary relation naming 110 as subordinate blocks removal with "nocan".
		removeInst("110").andExpect(content().string("nocan"));
		assertThat(jdbc.queryForObject("select count(*) from jes_inst where INST_ID in ('100','110')", Integer.class)).isEqualTo(2);
	}

	@Test
	void exportAndImportBack() throws Exception {
		byte[] xls = mvc.perform(get("/exportInstExcel.ajax").param("f", "BSYS.0201"))
				.andExpect(content().contentType("application/excel")).andReturn().getResponse().getContentAsByteArray();
		// Changing the root's name and deleting 100 after export lets the import be seen restoring
		// both.
		jdbc.update("update jes_inst set INST_NAME = '改过' where INST_ID = '000000'");
		jdbc.update("delete from jes_inst where INST_ID = '100'");
		importInstExcel("inst.xls", xls).andExpect(jsonPath("$.success").value(true));
		assertThat(col("INST_NAME", "100")).isEqualTo("分行一");
		assertThat(col("PARENT_INST_ID", "100")).isEqualTo("000000");
		assertThat(col("INST_NAME", "000000")).isEqualTo("总行");
		// 空文件、非 xls 文件
		importInstExcel("inst.xls", new byte[0]).andExpect(jsonPath("$.success").value(false))
				.andExpect(jsonPath("$.msg").value("您导入的是空文件!"));
		// The same bytes are refused by file name alone when it does not end in xls.
		importInstExcel("inst.txt", xls).andExpect(jsonPath("$.success").value(false))
				.andExpect(jsonPath("$.msg").value("请导入后缀名为xls格式文件!"));
		// 标题行与各列数据对应(中英文)
		try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(xls))) {
			// Row 0 holds column names, with LEGAL_PERSON_CODE at index 13.
			assertThat(wb.getSheetAt(0).getRow(0).getCell(13).getStringCellValue()).isEqualTo("LEGAL_PERSON_CODE");
		}
		xls = mvc.perform(get("/exportInstExcel.ajax").param("f", "BSYS.0201").locale(Locale.ENGLISH)).andReturn().getResponse()
				.getContentAsByteArray();
		try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(xls))) {
			// Row 1 follows the request locale, so English gives an English title at index 15.
			assertThat(wb.getSheetAt(0).getRow(1).getCell(15).getStringCellValue()).isEqualTo("pboc inst code");
		}
	}

	/** 数据区中间有空行、电话为11位数字的文件照常导入；坏文件按路径导入时报错 */
	@Test
	void importGapsLongNumbersAndBadFile() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		// Rows 0 and 1 stay empty as the title rows; data sits in rows 2 and 4, with row 3 left as
		// a gap.
		sheet.createRow(0);
		sheet.createRow(1);
		for (int r : new int[] { 2, 4 }) {
			Row row = sheet.createRow(r);
			row.createCell(0).setCellValue("G" + r);
			row.createCell(3).setCellValue("000000");
			// Column 0 is the id, 3 the parent and 5 the phone, stored as a numeric cell.
			row.createCell(5).setCellValue(13800138000d);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		importInstExcel("inst.xls", out.toByteArray()).andExpect(jsonPath("$.success").value(true));
		// The numeric phone must come back as plain digits, not in exponent or decimal form.
		assertThat(col("TEL", "G2")).isEqualTo("13800138000");
		assertThat(col("TEL", "G4")).isEqualTo("13800138000");
		File bad = File.createTempFile("inst", ".xls");
		bad.deleteOnExit();
		Files.write(bad.toPath(), "bad".getBytes());
		// Importing by path rejects a file whose bytes are not a workbook.
		assertThatThrownBy(() -> instService.importInstExcel(bad.getPath())).isInstanceOf(Exception.class);
	}

	/** 一个机构属于两个分类时按机构与分类取得其中一条 */
	@Test
	void icContentByInstAndClassify() {
		jdbc.update("insert into jes_ic_content (INST_ID, CLASSIFY_ID) values ('100', 'C1'), ('100', 'C2')");
		IcContent key = new IcContent();
		key.setInstId("100");
		key.setClassifyId("C2");
		// Of the two rows for 100, the composite key picks the one for C2.
		assertThat(icContentMapper.selectByPrimaryKey(key).getClassifyId()).isEqualTo("C2");
	}
}
