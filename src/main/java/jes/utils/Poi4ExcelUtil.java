/*
 * Reads one POI cell as text, following a formula to the type of its cached result.
 */
package jes.utils;

import java.math.BigDecimal;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;

/**
 * Excel(POI)工具
 */
public class Poi4ExcelUtil {

	/** 单元格文本：数字不带多余的.0，日期为yyyy-MM-dd，公式取缓存结果，空单元格为"" */
	public static String getCellValue(Cell cell) {
		if (cell == null) return "";
		CellType type = cell.getCellType();
		if (type == CellType.FORMULA) type = cell.getCachedFormulaResultType();
		switch (type) {
		case STRING:
			return cell.getStringCellValue();
		case NUMERIC:
			if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell))
				return cell.getLocalDateTimeCellValue().toLocalDate().toString();
			// BigDecimal strips trailing zeros from the double, so 3.0 gives 3 and 1.50 gives 1.5,
			// and toPlainString avoids exponent notation.
			return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
		case BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		default:
			// Blank, error and any other cell types read as an empty string.
			return "";
		}
	}
}
