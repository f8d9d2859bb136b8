/*
 * Runs SQL through JdbcTemplate and sends the result as an .xls attachment on the servlet
 * response. Each query fills one sheet in fillSheet while its result set is open: it picks the
 * columns and titles, writes a header row, then writes one row per record. write then sets the
 * download headers and writes the workbook, so all sheets are built before any output is sent.
 */
package jes.subsystem.s;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 查询结果导出为 Excel（.xls）附件：首行为标题，其后每条记录一行
 */
@Service
public class ExcelExportService {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/** 导出一个查询，标题为列名 */
	public void export(String sql, HttpServletResponse response, String fileName) {
		export(sql, response, fileName, null, null);
	}

	/** 导出一个查询，titleFields 为要导出的列名（不分大小写），titleNames 为对应标题（可为消息键） */
	public void export(String sql, HttpServletResponse response, String fileName, List<String> titleNames,
			List<String> titleFields) {
		HSSFWorkbook wb = new HSSFWorkbook();
		fillSheet(wb, fileName, sql, null, titleNames, titleFields);
		write(wb, response, fileName);
	}

	/**
	 * 导出多个查询，每个查询一个工作表
	 *
	 * @param sqlArgs 各查询的绑定参数（与 sqls 一一对应），为 null 时查询都不带参数
	 */
	public void export(String[] sqls, HttpServletResponse response, String fileName, List<String> sheetNames,
			List<List<String>> titleNamesList, List<List<String>> titleFieldList, List<Object[]> sqlArgs) {
		HSSFWorkbook wb = new HSSFWorkbook();
		for (int i = 0; i < sqls.length; i++) {
			// sheetNames, titleNamesList and titleFieldList need an entry for each query; a null
			// field list for a sheet exports all of its columns.
			fillSheet(wb, sheetNames.get(i), sqls[i], sqlArgs == null ? null : sqlArgs.get(i), titleNamesList.get(i),
					titleFieldList.get(i));
		}
		write(wb, response, fileName);
	}

	/** 查询并写入一个工作表：标题行（标题按消息键翻译，无此键时原样），其后每条记录一行 */
	private void fillSheet(final HSSFWorkbook wb, final String sheetName, String sql, Object[] args,
			final List<String> titleNames, final List<String> titleFields) {
		jdbcTemplate.query(sql, rs -> {
			ResultSetMetaData md = rs.getMetaData();
			List<String> titles = new ArrayList<String>();
			List<Integer> columns = new ArrayList<Integer>();
			// Without titleFields every column is exported in query order, with its label as
			// title.
			if (titleFields == null) {
				for (int c = 1; c <= md.getColumnCount(); c++) {
					titles.add(md.getColumnLabel(c));
					columns.add(c);
				}
			} else {
				for (int f = 0; f < titleFields.size(); f++) {
					// Index 0 marks a requested field that no column label matches; its title is
					// still written but its cells stay empty.
					int col = 0;
					for (int c = 1; c <= md.getColumnCount(); c++) {
						if (md.getColumnLabel(c).equalsIgnoreCase(titleFields.get(f))) {
							col = c;
							break;
						}
					}
					// titleNames is read by the same index, so it needs at least as many entries
					// as titleFields.
					titles.add(titleNames.get(f));
					columns.add(col);
				}
			}
			// The sheet is created even when the query returns no rows, leaving only the header;
			// two names that become equal after sanitizing make createSheet throw.
			HSSFSheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(sheetName));
			HSSFRow head = sheet.createRow(0);
			for (int c = 0; c < titles.size(); c++) {
				// Each title is looked up as a message key, with the title itself as the default
				// text.
				head.createCell(c).setCellValue(MessagesSupport.getMessage(titles.get(c), null, titles.get(c), null));
			}
			int r = 1;
			while (rs.next()) {
				HSSFRow row = sheet.createRow(r++);
				for (int c = 0; c < columns.size(); c++) {
					Object v = columns.get(c) > 0 ? rs.getObject(columns.get(c)) : null;
					// Numbers become numeric cells, other values are written as text, and nulls
					// leave no cell.
					if (v instanceof Number) {
						row.createCell(c).setCellValue(((Number) v).doubleValue());
					} else if (v != null) {
						row.createCell(c).setCellValue(String.valueOf(v));
					}
				}
			}
			return null;
		}, args == null ? new Object[0] : args);
	}

	private static void write(HSSFWorkbook wb, HttpServletResponse response, String fileName) {
		String name = fileName.endsWith(".xls") ? fileName : fileName + ".xls";
		try {
			response.setContentType("application/vnd.ms-excel");
			response.setHeader("Content-Disposition",
					"attachment;filename=" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
			OutputStream out = response.getOutputStream();
			wb.write(out);
			out.flush();
			wb.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
