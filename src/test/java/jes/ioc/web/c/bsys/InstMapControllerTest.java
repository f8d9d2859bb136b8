/*
 * Drives the institution-mapping controller end to end through MockMvc against the real database,
 * and each test's transaction is rolled back afterwards. setUp seeds two subsystems and a
 * business-admin row, and the page and list then expose mapping columns named after PBOC. The
 * single test must run its steps in order. The save writes the row that the list, export and
 * import read back, and the exported bytes are reused as the import file.
 */
package jes.ioc.web.c.bsys;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.ByteArrayInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;

/** 机构对照：admin 是 RPT 的业务管理员，RPT 属于集团子系统 PBOC */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class InstMapControllerTest {

	@Autowired
	MockMvc mvc;
	@Autowired
	JdbcTemplate jdbc;

	/**
	 * Runs before each test inside that test's transaction, so the seeded rows vanish on rollback
	 * and never collide across tests.
	 */
	@BeforeEach
	void setUp() {
		// RPT's SS_SUBJECT is PBOC, and the test later expects the mapping columns F_PBOC and
		// F_PBOC_CODE rather than columns named after RPT.
		jdbc.update("insert into jes_sub_system (SS_ID, SS_NAME, SS_SUBJECT) values ('PBOC', '人民银行', 'GROUP'), ('RPT', '报表', 'PBOC')");
		jdbc.update("insert into jes_ss_admin (SS_ID, USER_ID, BUS_ADMIN) values ('RPT', 'admin', 'Y')");
	}

	/**
	 * Reads one column of the mapping row for institution 000000. The column name is spliced into
	 * the SQL, so pass only literal column names. queryForObject throws if the row is missing.
	 */
	private String mapped(String column) {
		return jdbc.queryForObject("select " + column + " from jes_inst_mapping where INST_ID = '000000'", String.class);
	}

	@Test
	void pageListSaveExportImport() throws Exception {
		// The page embeds the mapping column names as a quoted, comma-separated literal.
		mvc.perform(get("/instMapping.do").param("f", "BSYS.0207"))
				.andExpect(content().string(containsString("\"F_PBOC\",\"F_PBOC_CODE\"")));
		// The apostrophe in F_PBOC and the empty F_PBOC_CODE are the two edge cases checked right
		// after.
		mvc.perform(post("/saveInstMapp.ajax").param("f", "BSYS.0207").contentType(MediaType.APPLICATION_JSON)
				.content("[{\"INST_ID\":\"000000\",\"INST_NAME\":\"总行\",\"LEGAL_PERSON_CODE\":\"L1\",\"INST_REGION\":\"R1\","
						+ "\"F_PBOC\":\"P'1\",\"F_PBOC_CODE\":\"\"}]"))
				.andExpect(content().string("success"));
		// The quote survives the save unchanged.
		assertThat(mapped("F_PBOC")).isEqualTo("P'1");
		// An empty string from the client is stored as null, not as ''.
		assertThat(mapped("F_PBOC_CODE")).isNull();
		// The save also writes INST_REGION and LEGAL_PERSON_CODE into jes_inst. Concatenating them
		// checks both at once: 'R1' || 'L1' gives 'R1L1'.
		assertThat(jdbc.queryForObject("select INST_REGION || LEGAL_PERSON_CODE from jes_inst where INST_ID = '000000'",
				String.class)).isEqualTo("R1L1");
		mvc.perform(get("/instMappList.ajax").param("f", "BSYS.0207").param("start", "0").param("limit", "20"))
				.andExpect(jsonPath("$.instMappCount").value(1))
				.andExpect(jsonPath("$.instMappList[0].F_PBOC").value("P'1"));

		// The export response body is kept as raw bytes and parsed as an HSSF (.xls) workbook
		// below.
		byte[] xls = mvc.perform(get("/exportInstExcel.ajax").param("f", "BSYS.0207"))
				.andReturn().getResponse().getContentAsByteArray();
		try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
			Sheet s = wb.getSheetAt(0);
			// Cells 4 and 5 of the header row are joined so that both the subsystem name and the
			// code label can be checked in one assertion.
			assertThat(s.getRow(0).getCell(4).toString() + s.getRow(0).getCell(5)).contains("人民银行", "人行机构代码");
			assertThat(s.getRow(1).getCell(0).toString()).isEqualTo("000000");
		}
		// Overwrites the saved value so the import has something to restore.
		jdbc.update("update jes_inst_mapping set F_PBOC = 'X'");
		mvc.perform(multipart("/importInstMapping.do").file(new MockMultipartFile("filePath", "m.xls", null, xls))
				.param("f", "BSYS.0207")).andExpect(jsonPath("$.success").value(true));
		// Reading 'P'1' back proves the import took the value from the exported file, not from the
		// database.
		assertThat(mapped("F_PBOC")).isEqualTo("P'1");
		// 空文件
		mvc.perform(multipart("/importInstMapping.do").file(new MockMultipartFile("filePath", "m.xls", null, new byte[0]))
				.param("f", "BSYS.0207")).andExpect(jsonPath("$.success").value(false))
				.andExpect(jsonPath("$.msg").value("jes.web.c.bsys.InstMapController.drsb！"));
	}
}
