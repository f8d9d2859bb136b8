/*
 * Builds and maintains a per-subsystem, per-calendar table of days in jes_work_days. initCalendar
 * inserts one row for each date across whole years. refreshCalendar overwrites existing rows over
 * a date range. Both first generate the dates in memory and then write them in one JDBC batch.
 * importDaysExcel reads workbook rows, keeps only dates inside the range already stored for that
 * calendar, and updates them through the MyBatis batch DAO. Paged queries and a per-calendar range
 * summary go straight to the mapper or plain SQL. refreshCalendar only issues UPDATEs, so dates
 * with no existing row are left unchanged.
 */
package jes.ioc.s.bsys;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.exception.JesRuntimeException;
import jes.ioc.dao.bsys.WorkDaysMapper;
import jes.ioc.entity.bsys.WorkDays;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.FuncJdbcUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.stereotype.Service;

@Service
public class WorkDayConfigService {

	@Autowired
	WorkDaysMapper workDaysMapper;
	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;
    
	/**
	 * start and end are yyyy-MM-dd strings, and both are included. A baseType of "normal" makes
	 * Saturday and Sunday non-working; any other value makes every day a working day. DAY_INFO is
	 * reset to an empty string on every refreshed row.
	 */
	public void refreshCalendar(final String ssId,final String calendarId, String baseType, String start,String end) {

                String refreshSql = "UPDATE jes_work_days SET IS_WORK_DAY=?,"
                        + "DAY_INFO=?,DAY_OF_WEEK=? WHERE SS_ID=? AND " + "CALENDAR_ID=? AND DATE_VALUE=?";

                String dayOfWeek = null;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd");
                Date startDate = null;
                Date endDate = null;
                String nextDate = null;

                final List<WorkDays> list = new ArrayList<WorkDays>();

                try {
                    startDate = simpleDateFormat.parse(start);
                    // The loop stops once a date is no longer before this bound, and it advances
                    // with the same getNextOffsetDay(1, ...) step, so the bound sits one step past
                    // end and end itself is still produced.
                    endDate = simpleDateFormat.parse(DateUtil
                            .getNextOffsetDay(1, end));
                    nextDate = simpleDateFormat.format(startDate);
                    Calendar cal = Calendar.getInstance();
                    while (simpleDateFormat.parse(nextDate).before(endDate)) {
                        cal.setTime(simpleDateFormat.parse(nextDate));
                        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so
                        // subtracting 1 gives "0" for Sunday through "6" for Saturday; the weekend
                        // test below relies on these values.
                        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1 + "";

                        WorkDays workDays = new WorkDays();

                        workDays.setDateValue(nextDate);
                        workDays.setDayOfWeek(dayOfWeek);
                        workDays.setDayInfo("");

                        if ("normal".equals(baseType)) {
                            // 如果选择了自然日历，则周六周日为休息日
                            if (!"0".equals(dayOfWeek) && !"6".equals(dayOfWeek)) {
                                workDays.setIsWorkDay("Y");
                            } else
                                workDays.setIsWorkDay("N");
                        } else {
                            workDays.setIsWorkDay("Y");
                        }

                        list.add(workDays);
                        nextDate = DateUtil.getNextOffsetDay(1, nextDate);
                    }

                    // Runs a single JdbcTemplate batch whose size is the list length. setValues
                    // fills statement i from list entry i in placeholder order, with ssId and
                    // calendarId the same for every row. DAY_OF_WEEK is bound as a short parsed
                    // back from its string.
                    JdbcSupportDAO.getJdbcTemplate().batchUpdate(refreshSql,
                            new BatchPreparedStatementSetter() {
                                public void setValues(PreparedStatement ps,
                                        int i) throws SQLException {
                                    ps.setString(1,
                                    		list.get(i).getIsWorkDay());
                                    ps.setString(2,
                                    		list.get(i).getDayInfo());
                                    ps.setShort(3,
                                    		Short.parseShort(list.get(i).getDayOfWeek()));
                                    ps.setString(4, ssId);
                                    ps.setString(5, calendarId);
                                    ps.setString(6,
                                    		list.get(i).getDateValue());
                                }

                                public int getBatchSize() {
                                    return list.size();
                                }
                            });
                } catch (ParseException e) {
                    // A parse failure in start or end surfaces as the unchecked
                    // JesRuntimeException carrying the parse message. Nothing is written in that
                    // case, because the batch runs only after the whole list is built.
                    throw new JesRuntimeException(e.getMessage());
                }

            
        }
	
	/**
	 * Applies the same weekday and baseType rules as refreshCalendar across whole years, from the
	 * first day of startYear to the last day of endYear. Here each entry carries ssId and
	 * calendarId itself, and the rows are inserted rather than updated.
	 */
	public void initCalendar(String ssId,String calendarId, String baseType, String startYear,String endYear) {

                String initSql = "INSERT INTO jes_work_days (SS_ID,CALENDAR_ID,DATE_VALUE,IS_WORK_DAY,DAY_INFO,DAY_OF_WEEK)"
                        + " VALUES (?,?,?,?,?,?)";

                String dayOfWeek = null;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd");
                Date startDate = null;
                Date endDate = null;
                String nextDate = null;

                final List<WorkDays> list = new ArrayList<WorkDays>();

                try {
                    // The one-digit "-1-1" suffix parses because SimpleDateFormat reads numeric
                    // fields without requiring two digits.
                    startDate = simpleDateFormat.parse(startYear + "-1-1");
                    endDate = simpleDateFormat.parse(DateUtil
                            .getNextOffsetDay(1, endYear + "-12-31"));
                    // Formatting the parsed start gives the zero-padded yyyy-MM-dd form, so every
                    // generated DATE_VALUE uses the same layout as refreshCalendar's values.
                    nextDate = simpleDateFormat.format(startDate);
                    Calendar cal = Calendar.getInstance();

                    while (simpleDateFormat.parse(nextDate).before(endDate)) {
                        cal.setTime(simpleDateFormat.parse(nextDate));
                        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1 + "";

                        WorkDays workDays = new WorkDays();

                        workDays.setSsId(ssId);
                        workDays.setCalendarId(calendarId);
                        workDays.setDateValue(nextDate);
                        workDays.setDayOfWeek(dayOfWeek);
                        workDays.setDayInfo("");

                        if ("normal".equals(baseType)) {
                            // 如果选择了自然日历，则周六周日为休息日
                            if (!"0".equals(dayOfWeek) && !"6".equals(dayOfWeek)) {
                                workDays.setIsWorkDay("Y");
                            } else
                                workDays.setIsWorkDay("N");
                        } else {
                            workDays.setIsWorkDay("Y");
                        }

                        list.add(workDays);
                        nextDate = DateUtil.getNextOffsetDay(1, nextDate);
                    }

                    // Parameters are bound in the order of the INSERT column list: subsystem,
                    // calendar, date, flag, info, then weekday as a short.
                    JdbcSupportDAO.getJdbcTemplate().batchUpdate(initSql,
                            new BatchPreparedStatementSetter() {
                                public void setValues(PreparedStatement ps,
                                        int i) throws SQLException {
                                    ps.setString(1,
                                    		list.get(i).getSsId());
                                    ps.setString(2,
                                    		list.get(i).getCalendarId());
                                    ps.setString(3,
                                    		list.get(i).getDateValue());
                                    ps.setString(4,
                                    		list.get(i).getIsWorkDay());
                                    ps.setString(5,
                                    		list.get(i).getDayInfo());
                                    ps.setShort(6,
                                    		Short.parseShort(list.get(i).getDayOfWeek()));
                                }

                                public int getBatchSize() {
                                    return list.size();
                                }
                            });
                    
                } catch (ParseException e) {
                    throw new JesRuntimeException(e.getMessage());
                }

            
        }
	

	/**
	 * RowBounds is passed to the mapper as-is; the offset and limit are applied by MyBatis.
	 */
	public List<WorkDays> selectWorkDays(RowBounds rowBounds, Map<String, String> mp) {
		return workDaysMapper.selectWorkDays(rowBounds, mp);
	}
	
	public int selectCount(Map<String, String> modelMap) {
	
		return workDaysMapper.selectCount(modelMap);
	}
	
	
	/**
	 * 导入日历Excel
	 * @param wb
	 * @param ssId
	 * @param calendarId
	 * @return
	 */
	public Map<String, Integer> importDaysExcel(Workbook wb,String ssId,String calendarId){
	        // The calendar's first and last stored DATE_VALUE set the window that imported rows
	        // must fall inside. Because the query only aggregates, queryForMap gets exactly one
	        // row.
	        String sql = "SELECT MIN(DATE_VALUE) START_Y,MAX(DATE_VALUE) END_Y from jes_work_days WHERE SS_ID =? AND CALENDAR_ID=?";
	        
	        Map<String, Object> regions = JdbcSupportDAO.getJdbcTemplate().queryForMap(sql,ssId,calendarId);

			String start = (String)regions.get("START_Y");
			String end = (String)regions.get("END_Y"); 
			List<WorkDays> Days = new LinkedList<WorkDays>();
			Map<String, Integer> map = null;
			// Every sheet is read. Each one starts at row index 1, so its first row is skipped.
			// getLastRowNum is the last index, which is why the loop uses <=.
			for (int i = 0; i < wb.getNumberOfSheets(); i++) {
				Sheet s = wb.getSheetAt(i);
				int rows = s.getLastRowNum();
				for (int q = 1; q <= rows; q++) {
					Row row = s.getRow(q);
					WorkDays day = getDaysFromRow(row, start, end);
					if (day != null) {
						Days.add(day);
					}
				}

			}
			// When no row qualifies, the method returns null rather than an empty map. Otherwise
			// the map holds one entry, "update", with the number of rows submitted.
			if (Days.size() > 0) {
				map = update(ssId, calendarId, Days);
			}
			return map;
	}

	/**
	 * Reads columns 0 to 2 as date, work-day flag and day info. A null row, or a date outside
	 * start..end, returns null so the row is dropped. A missing cell leaves its field null, and
	 * that null is passed on to the update.
	 */
	private WorkDays getDaysFromRow(Row row, String start, String end) {

		// 空行跳过
		if (row == null) {
			return null;
		}
		WorkDays days = new WorkDays();
		for (int i = 0; i < 3; i++) {

			Cell c = row.getCell(i);

			if (c != null) {

				if (i == 0) {
					// Removing hyphens turns a yyyy-MM-dd string into an eight-digit yyyyMMdd
					// number, which sorts in calendar order, so both ends of the range are
					// inclusive. A date cell whose text is not just digits and hyphens makes
					// parseInt throw, which aborts the whole import.
					if ((Integer.parseInt(getCellValue(c).replace("-", "")) < Integer.parseInt(start.replace("-", "")))
							|| (Integer.parseInt(getCellValue(c).replace("-", "")) > Integer.parseInt(end.replace("-",
									"")))) {
						return null;
					} else
						days.setDateValue(getCellValue(c));
				} else if (i == 1) {
					days.setIsWorkDay(getCellValue(c));
				} else if (i == 2) {
					days.setDayInfo(getCellValue(c));
				}

			}

		}
		return days;
	}

	/**
	 * A numeric cell is truncated to a whole number and printed without decimals, so 3.0 gives
	 * "3". Every other cell type is read through getStringCellValue.
	 */
	private String getCellValue(Cell c) {
		if (c.getCellType() == CellType.NUMERIC) {
			return Long.toString((long) c.getNumericCellValue());
		}
		return c.getStringCellValue();
	}

	/**
	 * The count is the size of the list handed to the batch, not the number of rows the database
	 * changed.
	 */
	private Map<String, Integer> update(String ssId, String calendarId, List<WorkDays> workDays) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		updateWorkDays(workDays,ssId,calendarId);
		map.put("update", workDays.size());
		return map;
	}
	
	/**
	 * ssId and calendarId are written onto each entry inside doIt, so the caller's objects are
	 * modified and any values they already held for those fields are replaced.
	 */
	public void updateWorkDays(final List<WorkDays> workDays,final String ssId,final String calendarId) {
		
		mybatisBatchDAO.execute(WorkDaysMapper.class, new BatchHandler<WorkDaysMapper, WorkDays>() {

			@Override
			public void doIt(WorkDaysMapper mapper, WorkDays data) {
				data.setSsId(ssId);
				data.setCalendarId(calendarId);
				mapper.updateDaysByPrimaryKey(data);
				// 按条件批量提交更新
			}

			public List<WorkDays> getDatas() {
				return workDays;
			}
		});
	}
	
	// 查询日历区间
	public List<Map<String, Object>> selectRegion() {
		
		// Builds the label "[" + CALENDAR_ID + "]" + name through FuncJdbcUtil.concat. MAX is
		// applied to the name because the name is not in the GROUP BY.
		String[] args = {"'['","b.CALENDAR_ID","']'","MAX(w.CALENDAR_NAME)"};
		
		// Reports each calendar's first and last stored date, grouped by calendar and subsystem.
		// The inner join leaves out days whose calendar has no jes_work_calendar row.
		String sql = "select b.CALENDAR_ID,b.SS_ID,"+FuncJdbcUtil.concat(args)+" CALENDAR_NAME, MIN(DATE_VALUE) START_Y,MAX(DATE_VALUE) END_Y from jes_work_days b inner join jes_work_calendar w on b.ss_id=w.ss_id and b.calendar_id = w.calendar_id group by b.CALENDAR_ID,b.SS_ID";
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
	}
	
};
