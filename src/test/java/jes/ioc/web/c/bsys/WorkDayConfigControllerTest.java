/*
 * Tests the work calendar endpoints: creating calendars, which fill jes_work_days for the given
 * years, re-initialising over a wider range, listing and editing single days, removing days and
 * calendars, and importing day states from xls or zip uploads. Helpers create a one-year calendar,
 * read one column of one day, count a calendar's days and build workbooks in memory; every request
 * is checked for HTTP 200. Each test is rolled back.
 */
package jes.ioc.web.c.bsys;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.transaction.annotation.Transactional;

/** 工作日历; 其中 add 的断言即 initCalendar 的周末规则 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class WorkDayConfigControllerTest {

	@Autowired
	MockMvc mvc;
	@Autowired
	JdbcTemplate jdbc;

	/**
	 * Same name/value pair handling as in the other controller tests; an odd count throws.
	 */
	ResultActions call(String url, String f, String... kv) throws Exception {
		var req = post("/" + url).param("f", f);
		for (int i = 0; i < kv.length; i += 2) req.param(kv[i], kv[i + 1]);
		return mvc.perform(req).andExpect(status().isOk());
	}

	/**
	 * startYear equals endYear, so exactly one calendar year of days is generated.
	 */
	ResultActions add(String id, String baseType, String year) throws Exception {
		return call("addWorkCalendar.ajax", "BSYS.0103.add", "ssId", "BSYS", "calendarId", id, "calendarName", "日历",
				"baseType", baseType, "startYear", year, "endYear", year);
	}

	/**
	 * col is pasted into the SQL while the calendar and date are bound; SS_ID is fixed to BSYS.
	 */
	String day(String cal, String date, String col) {
		return jdbc.queryForObject("select " + col + " from jes_work_days where SS_ID='BSYS' and CALENDAR_ID=? and DATE_VALUE=?",
				String.class, cal, date);
	}

	/**
	 * Not restricted to SS_ID, unlike the day lookup.
	 */
	int count(String cal) {
		return jdbc.queryForObject("select count(*) from jes_work_days where CALENDAR_ID=?", Integer.class, cal);
	}

	@Test
	void addCalendarsAndReInit() throws Exception {
		add("C1", "normal", "2024").andExpect(content().string("1"));
		// A different base type; its 2024-01-06 is expected to be a work day, unlike C1's.
		add("C2", "other", "2024").andExpect(content().string("1"));
		// A repeated id answers "0" and adds no days, as the count of 366 below confirms.
		add("C1", "normal", "2024").andExpect(content().string("0"));
		assertThat(jdbc.queryForObject("select BASE_TYPE from jes_work_calendar where CALENDAR_ID='C1'", String.class))
				.isEqualTo("normal");
		// 2024 is a leap year, hence 366 rows.
		assertThat(count("C1")).isEqualTo(366);
		// 2024-01-06 周六, 2024-01-07 周日, 2024-01-08 周一
		assertThat(day("C1", "2024-01-06", "IS_WORK_DAY") + day("C1", "2024-01-07", "IS_WORK_DAY")
				+ day("C1", "2024-01-08", "IS_WORK_DAY") + day("C2", "2024-01-06", "IS_WORK_DAY")).isEqualTo("NNYY");
		// Saturday is stored as "6" in DAY_OF_WEEK.
		assertThat(day("C1", "2024-01-06", "DAY_OF_WEEK")).isEqualTo("6");
		call("reInitWorkCalendar.ajax", "BSYS.0103.reInit", "ssId", "BSYS", "calendarId", "C1", "startYear", "2023",
				"endYear", "2025").andExpect(content().string("1"));
		// Re-init replaces the days rather than adding to them: 2023, 2024 and 2025 give 1096
		// rows, not 1096 plus the earlier 366.
		assertThat(count("C1")).isEqualTo(365 + 366 + 365);
		call("getBaseType.do", "BSYS.0103", "ssId", "BSYS", "calendarId", "C1").andExpect(content().string("normal"));
		// An unknown calendar yields an empty body.
		call("getBaseType.do", "BSYS.0103", "ssId", "BSYS", "calendarId", "NO").andExpect(content().string(""));
		call("workDayConfig.do", "BSYS.0103").andExpect(content().string(containsString("[C1]日历")));
	}

	@Test
	void listChangeUpdateAndRemoveDays() throws Exception {
		add("C1", "normal", "2024");
		// 104 个周末去掉 01-06、01-07；空的 like 条件不参与查询(否则 DAY_INFO 为 null 的行都被滤掉)
		jdbc.update("update jes_work_days set DAY_INFO = null");
		// 2024 starts on a Monday, so the first weekend day on or after 01-08 is Saturday 01-13;
		// limit 5 only pages the list and leaves total at 102.
		call("getWorkDaysList.ajax", "BSYS.0103", "f.CALENDAR_ID:eq", "C1", "f.IS_WORK_DAY:eq", "N",
				"f.DATE_VALUE:ge", "2024-01-08", "f.DAY_INFO:like", "", "start", "0", "limit", "5")
				.andExpect(jsonPath("$.total").value(102))
				.andExpect(jsonPath("$.workDaysList[0].dateValue").value("2024-01-13"));
		call("getWorkDaysRegion.ajax", "BSYS.0103").andExpect(jsonPath("$[0].START_Y").value("2024-01-01"))
				.andExpect(jsonPath("$[0].END_Y").value("2024-12-31"));
		// The reply maps each date to its work-day flag.
		call("refreshWorkDays.ajax", "BSYS.0103", "ssId", "BSYS", "calendarId", "C1")
				.andExpect(jsonPath("$['2024-01-06']").value("N"));
		call("changeWorkState.ajax", "BSYS.0103.changeWorkState", "ssId", "BSYS", "calendarId", "C1", "dateValue",
				"2024-01-06", "isWorkDay", "Y").andExpect(content().string("1"));
		assertThat(day("C1", "2024-01-06", "IS_WORK_DAY")).isEqualTo("Y");
		// 2030-01-01 lies outside the generated range, so nothing is changed and the reply is "0".
		call("changeWorkState.ajax", "BSYS.0103.changeWorkState", "ssId", "BSYS", "calendarId", "C1", "dateValue",
				"2030-01-01", "isWorkDay", "Y").andExpect(content().string("0"));
		// One call sets both the flag and the description of 2024-01-01.
		call("updateWorkDays.ajax", "BSYS.0103.update", "ssId", "BSYS", "calendarId", "C1", "dateValue", "2024-01-01",
				"isWorkDay", "N", "dayInfo", "元旦", "dayOfWeek", "1").andExpect(content().string("success"));
		assertThat(day("C1", "2024-01-01", "IS_WORK_DAY") + day("C1", "2024-01-01", "DAY_INFO")).isEqualTo("N元旦");
		call("removeWorkDay.ajax", "BSYS.0103.remove", "ssId", "BSYS", "calendarId", "C1", "dateValue", "2024-01-02")
				.andExpect(content().string("1"));
		// Removing one day takes the 366 rows down to 365.
		assertThat(count("C1")).isEqualTo(365);
		call("removeWorkCalendar.ajax", "BSYS.0103.remove", "ssId", "BSYS", "calendarId", "C1")
				.andExpect(content().string("1"));
		assertThat(count("C1")).isZero();
		// Removing the calendar also removed its day rows; this whole-table count holds only if no
		// other calendar exists in the base data.
		assertThat(jdbc.queryForObject("select count(*) from jes_work_calendar", Integer.class)).isZero();
	}

	/**
	 * Each argument is "date,flag,info"; fewer than three comma parts make split(...)[c] throw.
	 * Row 0 holds only a header cell, so a call without arguments yields a header-only sheet.
	 */
	byte[] xls(String... dayStateInfo) throws Exception {
		try (HSSFWorkbook wb = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Sheet s = wb.createSheet();
			s.createRow(0).createCell(0).setCellValue("日期");
			for (int i = 0; i < dayStateInfo.length; i++) {
				Row r = s.createRow(i + 1);
				for (int c = 0; c < 3; c++) r.createCell(c).setCellValue(dayStateInfo[i].split(",")[c]);
			}
			wb.write(out);
			return out.toByteArray();
		}
	}

	/**
	 * The file goes in the multipart part "filePath" with no content type, always into calendar C1
	 * of BSYS.
	 */
	ResultActions importFile(String name, byte[] content) throws Exception {
		return mvc.perform(multipart("/importWorkDaysExcel.do").file(new MockMultipartFile("filePath", name, null, content))
				.param("f", "BSYS.0103").param("ssId", "BSYS").param("calendarId", "C1")).andExpect(status().isOk());
	}

	@Test
	void importDays() throws Exception {
		add("C1", "normal", "2024");
		// One row falls inside C1's 2024 range and one in 2030; the HTML message is expected to
		// contain the number 1 followed by &nbsp;.
		importFile("d.xls", xls("2024-01-06,Y,调休", "2030-01-01,N,范围外"))
				.andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.msg", containsString(">1&nbsp;")));
		assertThat(day("C1", "2024-01-06", "IS_WORK_DAY") + day("C1", "2024-01-06", "DAY_INFO")).isEqualTo("Y调休");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// The zip must be closed before toByteArray below, otherwise the archive would be
		// incomplete.
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("wd-test.xls"));
			z.write(xls("2024-01-07,Y,调休二"));
		}
		importFile("d.zip", zip.toByteArray()).andExpect(jsonPath("$.success").value(true));
		assertThat(day("C1", "2024-01-07", "DAY_INFO")).isEqualTo("调休二");
		// A .txt name is refused whatever the bytes are.
		importFile("d.txt", new byte[1]).andExpect(jsonPath("$.msg").value("请导入后缀名为xls或zip格式文件!"));
		// A header-only workbook has no data rows and is refused as non-conforming.
		importFile("d.xls", xls()).andExpect(jsonPath("$.msg").value("您导入的数据不符合规范!"));
		zip.reset();
		// Writes a zip with no entries into the reused buffer, which the endpoint reports as an
		// empty file.
		new ZipOutputStream(zip).close();
		importFile("e.zip", zip.toByteArray()).andExpect(jsonPath("$.msg").value("您导入的是空文件!"));
	}
}
