/*
 * Serves the work-day configuration screen and its ajax calls, which manage work calendars kept
 * per subsystem. Each calendar has one header row, read and written through WorkCalendarMapper and
 * keyed by ssId plus calendarId, and many day rows, keyed additionally by dateValue and handled
 * through WorkDaysMapper. Creating a calendar and widening its year range hand the generation of
 * day rows to WorkDayConfigService.initCalendar. Removing a calendar deletes its day rows before
 * its header. Excel import reads one uploaded .xls workbook, or every file inside an uploaded
 * .zip, and adds up the "update" counts the service reports.
 */
package jes.ioc.web.c.bsys;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jes.ioc.dao.bsys.WorkCalendarMapper;
import jes.ioc.dao.bsys.WorkDaysMapper;
import jes.ioc.entity.bsys.WorkCalendar;
import jes.ioc.entity.bsys.WorkCalendarKey;
import jes.ioc.entity.bsys.WorkDays;
import jes.ioc.entity.bsys.WorkDaysKey;
import jes.ioc.s.bsys.WorkDayConfigService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.Login;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.SubSystemService;
import jes.utils.FileUtil;
import jes.utils.FuncJdbcUtil;
import jes.utils.IOUtil;

import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;
import jes.utils.ZipUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * <pre>
 * 基础系统->工作日设置.
 * </pre>
 *
 */
@Controller
public class WorkDayConfigController {

	private static final Logger logger = Logger
			.getLogger(WorkDayConfigController.class);
	
	/**
	 * Most ajax handlers send these strings back as the whole response body, "1" for success and
	 * "0" for failure, so the client script compares against these exact values.
	 */
	private static final String SUCCESS = "1";
	
	private static final String FAILED = "0";

	@Autowired
	private WorkDaysMapper workDaysMapper;

	@Autowired
	private WorkCalendarMapper workCalendarMapper;

	@Autowired
	private SubSystemService subSystemService;

	@Autowired
	private WorkDayConfigService workDayConfigService;

	/**
	 * Runs only when the request parameter f equals BSYS.0103. The model holds the month grid
	 * HTML, the subsystem list as JSON, the calendar regions as JSON and the app attribute.
	 */
	@RequestMapping(value = "workDayConfig.do", params = "f=BSYS.0103")
	public String workDayConfigPage(ModelMap mm, HttpServletRequest request) {
		mm.put("monthView", getMonthView());
		mm.put("subSysData", StringUtil.jsonFromObject(this.getSubSysInfos()));
		mm.put("calendarData",
				StringUtil.jsonFromObject(this.getCalendarData()));
		mm.put("app", request.getAttribute("app"));
		// The template is merged with the model map itself, so every put above must run before
		// this line. The rendered text goes into "content" for the nojsp4jsDownload view.
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/bsys/workDayConfig.vm", mm));
		return "nojsp4jsDownload";
	}

	/**
	 * Returns START_YEAR and END_YEAR as the first four characters of the lowest and highest
	 * DATE_VALUE of one calendar. That is the year when dates are stored as yyyy-MM-dd text. The
	 * aggregate query always yields one row, so queryForMap does not fail, but both values are
	 * null when the calendar has no days.
	 */
	private Map<String, Object> getRegion(String ssId, String calendarId) {
		final JdbcTemplate jt = JdbcSupportDAO.getJdbcTemplate();
		return jt
				.queryForMap("SELECT "
						+ FuncJdbcUtil.substr("MAX(DATE_VALUE)", "1", "4")
						+ " END_YEAR,"
						+ FuncJdbcUtil.substr("MIN(DATE_VALUE)", "1", "4")
						+ " START_YEAR FROM jes_work_days WHERE SS_ID=?"
						+ " AND CALENDAR_ID =?", ssId, calendarId);
	}

	/**
	 * 删除一天.
	 * 
	 * @param ssId
	 * @param calendarId
	 * @param dateValue
	 * 
	 * @return 1|0
	 */
	@RequestMapping(value = "removeWorkDay.ajax", params = "f=BSYS.0103.remove")
	@ResponseBody
	public String removeWorkDay(@RequestParam("ssId") String ssId,
			@RequestParam("calendarId") String calendarId,
			@RequestParam("dateValue") String dateValue) {
		// The number of deleted rows becomes the response text, so "1" means the day was removed
		// and "0" means no row matched the key.
		return workDaysMapper
				.deleteByPrimaryKey(new WorkDaysKey(ssId, calendarId, dateValue))
				+ "";
	}
	
	/**
	 * 改变工作/休息状态.
	 * 
	 * @param ssId
	 * @param calendarId
	 * @param dateValue
	 * @param isWorkDay
	 * 
	 * @return 1|0
	 */
	@RequestMapping(value = "changeWorkState.ajax", params = "f=BSYS.0103.changeWorkState")
	@ResponseBody
	public String changeWorkState(@RequestParam("ssId") String ssId,
			@RequestParam("calendarId") String calendarId,
			@RequestParam("dateValue") String dateValue,
			@RequestParam("isWorkDay") String isWorkDay) {
		// Looks the day up first so that a missing date answers FAILED instead of an update that
		// touches nothing.
		WorkDays wd =  workDaysMapper
				.selectByPrimaryKey(this.getWorkDaysKey(ssId,calendarId,dateValue));
		if(wd != null){
			WorkDays w = new WorkDays();
			w.setSsId(ssId);
			w.setCalendarId(calendarId);
			w.setDateValue(dateValue);
			w.setIsWorkDay(isWorkDay);
			workDaysMapper.updateWorkStateByPrimaryKey(w);
			
			return SUCCESS;
		}
		
		return FAILED;
	}

	/**
	 * 删除工作日历 SS 及 对应日历数据全部 删除掉.
	 * @return 1|0
	 */
	@RequestMapping(value = "removeWorkCalendar.ajax", params = "f=BSYS.0103.remove")
	@ResponseBody
	public String removeWorkCalendar(@RequestParam("ssId") String ssId,
			@RequestParam("calendarId") String calendarId) {

		// Deletes the day rows before the header, and even when no header exists. The result
		// reflects only the header delete, so SUCCESS requires exactly one header row to be
		// removed.
		List<WorkDays> workDays = workDaysMapper
				.workDays(this.getWorkCalendarKey(ssId, calendarId));
		if (workDays != null) {
			workDaysMapper
					.deleteByCalendarKey(this.getWorkCalendarKey(ssId, calendarId));
		}
		return (workCalendarMapper
				.deleteByPrimaryKey(this.getWorkCalendarKey(ssId, calendarId))
				== 1 ? SUCCESS : FAILED);
	}

	/**
	 * 重新初始化日历数据（可扩大日历).
	 * 
	 * @param ssId
	 *            ss ID.
	 * @param calendarId
	 *            日历ID.
	 * @param startYear
	 *            起始年.
	 * @param endYear
	 *            结束年.
	 * @return 1.
	 */
	@RequestMapping(value = "reInitWorkCalendar.ajax", params = "f=BSYS.0103.reInit")
	@ResponseBody
	public String refreshWorkCalendar(@RequestParam("ssId") String ssId,
			@RequestParam("calendarId") String calendarId,
			@RequestParam("startYear") final String startYear,
			@RequestParam("endYear") final String endYear) {
		// BETWEEN compares the text dates startYear-01-01 to endYear-12-31, which gives the right
		// range only for zero-padded yyyy-MM-dd values.
		final String existSql = "SELECT * FROM jes_work_days WHERE SS_ID=?"
				+ " AND CALENDAR_ID=?"
				+ " AND DATE_VALUE BETWEEN ? AND ?";
		// The existing calendar supplies baseType, which every initCalendar call below passes on,
		// so new days follow the same base pattern.
		final WorkCalendar workCalendar = workCalendarMapper
				.selectByPrimaryKey(this.getWorkCalendarKey(ssId, calendarId));
		final String baseType = workCalendar.getBaseType();
		final JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		List<Map<String, Object>> mm = jdbcTemplate.queryForList(existSql,
				ssId, calendarId, startYear + "-01-01", endYear + "-12-31");
		// When days already exist in the requested years, only the years outside the stored range
		// are generated. The stored range comes from getRegion, so days that already exist are
		// never created twice.
		if (mm.size() > 0) {
			Map<String, Object> r = this.getRegion(ssId, calendarId);
			Integer oldStart = Integer.parseInt((String) r.get("START_YEAR"));
			Integer oldEnd = Integer.parseInt((String) r.get("END_YEAR"));

			// 两个区间有交集.
			if (!(oldStart > Integer.parseInt(endYear) || oldEnd < Integer
					.parseInt(startYear))) {
				// 新区间被老区间包含.
				if (Integer.parseInt(startYear) >= oldStart
						&& Integer.parseInt(endYear) <= oldEnd) {
					return SUCCESS;
				}
				// 扩大右边.
				else if (Integer.parseInt(startYear) >= oldStart
						&& Integer.parseInt(endYear) > oldEnd) {
					workDayConfigService.initCalendar(ssId, calendarId,
							baseType, String.valueOf(oldEnd + 1), endYear);
					return SUCCESS;
				}
				// 扩大左边.
				else if (Integer.parseInt(startYear) < oldStart
						&& Integer.parseInt(endYear) <= oldEnd) {
					workDayConfigService.initCalendar(ssId, calendarId,
							baseType, startYear, String.valueOf(oldStart - 1));
					return SUCCESS;
				}
				// 新区间大于老区间.
				else if (Integer.parseInt(startYear) < oldStart
						&& Integer.parseInt(endYear) > oldEnd) {
					workDayConfigService.initCalendar(ssId, calendarId,
							baseType, startYear, String.valueOf(oldStart - 1));
					workDayConfigService.initCalendar(ssId, calendarId,
							baseType, String.valueOf(oldEnd + 1), endYear);
					return SUCCESS;
				}
			}
			// 两个区间没有交集.
			else {
				workDayConfigService.initCalendar(ssId, calendarId, baseType,
						startYear, endYear);
				return SUCCESS;
			}
		} else {
			workDayConfigService.initCalendar(ssId, calendarId, baseType,
					startYear, endYear);
			return SUCCESS;
		}
		return SUCCESS;
	}

	/**
	 * Answers FAILED when a header with the same ssId and calendarId already exists.
	 */
	@RequestMapping(value = "addWorkCalendar.ajax", params = "f=BSYS.0103.add")
	@ResponseBody
	public String addWorkCalendar(@RequestParam("ssId") String ssId,
			@RequestParam("calendarId") String calendarId,
			@RequestParam("calendarName") String calendarName,
			@RequestParam("baseType") String baseType,
			@RequestParam("startYear") String startYear,
			@RequestParam("endYear") String endYear) {
		WorkCalendar wc = workCalendarMapper
				.selectByPrimaryKey(this.getWorkCalendarKey(ssId, calendarId));
		if (wc == null) {
			WorkCalendar wcc = new WorkCalendar();
			wcc.setSsId(ssId);
			wcc.setCalendarId(calendarId);
			wcc.setCalendarName(calendarName);
			wcc.setBaseType(baseType);
			// Day rows are generated before the header is inserted. If initCalendar throws, no
			// header row is written.
			workDayConfigService.initCalendar(ssId, calendarId, baseType,
					startYear, endYear);
			workCalendarMapper.insertSelective(wcc);
			return SUCCESS;
		} else {
			return FAILED;
		}
	}

	/**
	 * The page and getWorkDaysRegion use the same service query, so both see the same region list.
	 */
	private List<Map<String, Object>> getCalendarData() {
		return this.workDayConfigService.selectRegion();
	}

	/**
	 * Builds 42 cells, six rows of seven, with ids day1 to day42 for the page to fill in. Cells
	 * where i % 7 is 1 or 0 are the first and last columns (day1, day7, day8, day14 and so on).
	 * They get the offwork class and a 14.8% width, and all other cells get the work class and
	 * 14%.
	 */
	private String getMonthView() {
		StringBuffer s = new StringBuffer();
		for (int i = 1; i <= 42; i++) {
			s.append("<span id='day").append(i).append("' ");
			if (i % 7 == 0 || i % 7 == 1) {
				s.append("style='width:14.8%;' class='offwork'></span>");
			} else {
				s.append("style='width:14%;' class='work'></span>");
			}
		}
		return s.toString();
	}

	private WorkDaysKey getWorkDaysKey(String ssId, String calendarId,
			String dateValue) {
		WorkDaysKey wk = new WorkDaysKey();
		wk.setSsId(ssId);
		wk.setCalendarId(calendarId);
		wk.setDateValue(dateValue);
		return wk;
	}

	private WorkCalendarKey getWorkCalendarKey(String ssId, String calendarId) {
		WorkCalendarKey wc = new WorkCalendarKey();
		wc.setSsId(ssId);
		wc.setCalendarId(calendarId);
		return wc;
	}

	/**
	 * 更新工作日历信息（设置工作/非工作日等信息）
	 * 
	 * @param ssId
	 *            所在应用系统ID
	 * @param calendarId
	 *            日历ID
	 * @param dateValue
	 *            日期值
	 * @param isWorkDay
	 *            是否是工作日.
	 * @param dayOfWeek
	 *            星期几
	 * @param dayInfo
	 *            节日信息
	 * @return success/failure.
	 */
	@RequestMapping(value = "updateWorkDays.ajax", params = "f=BSYS.0103.update")
	@ResponseBody
	public String updateWorkDays(@RequestParam("ssId") String ssId,
			@RequestParam("calendarId") String calendarId,
			@RequestParam("dateValue") String dateValue,
			@RequestParam("isWorkDay") String isWorkDay,
			@RequestParam("dayInfo") String dayInfo,
			@RequestParam("dayOfWeek") String dayOfWeek) {
		// Overwrites every field of the day, including dayInfo and dayOfWeek, by primary key.
		// Unlike the other handlers it answers "success" or "failure", and a date with no row
		// gives "failure".
		int result = 0;
		WorkDays wd = new WorkDays();
		wd.setSsId(ssId);
		wd.setCalendarId(calendarId);
		wd.setDateValue(dateValue);
		wd.setDayInfo(dayInfo);
		wd.setDayOfWeek(dayOfWeek);
		wd.setIsWorkDay(isWorkDay);
		result = workDaysMapper.updateByPrimaryKey(wd);
		return result > 0 ? "success" : "failure";
	}

	/**
	 * modelMap holds every request parameter, including start, limit and f, and the same map goes
	 * to both the count query and the page query. RowBounds(start, limit) makes MyBatis skip start
	 * rows and return at most limit rows. For example, start 20 and limit 10 gives rows 21 to 30.
	 */
	@RequestMapping(value = "getWorkDaysList.ajax", params = "f=BSYS.0103")
	@ResponseBody
	public Map<String, Object> getWorkDays(
			@RequestParam() Map<String, String> modelMap,
			@RequestParam("start") int start, @RequestParam("limit") int limit) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("total", workDayConfigService.selectCount(modelMap));
		map.put("workDaysList",
				workDayConfigService.selectWorkDays(new RowBounds(start, limit),
						modelMap));
		return map;
	}

	@RequestMapping(value = "getWorkDaysRegion.ajax", params = "f=BSYS.0103")
	@ResponseBody
	public List<Map<String, Object>> getWorkDaysRegion() {
		return workDayConfigService.selectRegion();
	}

	@RequestMapping(value = "refreshWorkDays.ajax", params = "f=BSYS.0103")
	@ResponseBody
	public HashMap<String, String> refreshWorkDays(
			@RequestParam("ssId") String ssId,
			@RequestParam("calendarId") String calendarId) {
		// Maps each dateValue to its isWorkDay flag. A calendar with no days gives an empty map.
		HashMap<String, String> map = new HashMap<String, String>();
		List<WorkDays> workDays = workDaysMapper
				.workDays(this.getWorkCalendarKey(ssId, calendarId));
		for (WorkDays wd : workDays) {
			map.put(wd.getDateValue(), wd.getIsWorkDay());
		}
		return map;
	}

	/**
	 * 取基础日历类型.
	 * 
	 * @param ssId
	 * @param calendarId
	 * @return 基础日历类型.
	 */
	@RequestMapping(value = "getBaseType.do", params = "f=BSYS.0103")
	@ResponseBody
	public String getBaseType(@RequestParam("ssId") String ssId,
			@RequestParam("calendarId") String calendarId) {
		WorkCalendar wc = workCalendarMapper
				.selectByPrimaryKey(this.getWorkCalendarKey(ssId, calendarId));
		// An unknown calendar answers an empty string instead of failing.
		if (wc == null) {
			return "";
		}
		return wc.getBaseType();
	}

	/**
	 * 工作日执行Excel导入.
	 * 
	 * @param file
	 *            xls或zip文件.
	 * @param ssId
	 * @param calendarId
	 * @return 导入结果JSON.
	 */
	@RequestMapping(value = "importWorkDaysExcel.do", params = "f=BSYS.0103")
	@ResponseBody
	public Object importWorkDaysExcel(@RequestParam("filePath") MultipartFile file,@RequestParam("ssId") String ssId,@RequestParam("calendarId") String calendarId){
		Map<String, Integer> map = null;
		int num = 0;
		String filename = file.getOriginalFilename();
		InputStream in = null;
		// The suffix check is case-sensitive, so a name ending in ".XLS" or ".ZIP" is rejected
		// with the format message.
		if(filename.endsWith(".xls") || filename.endsWith(".zip")){
			try {
				in = file.getInputStream();
			} catch (IOException e) {
				logger.error("IOException", e);
			}
		}else{
				return new EasyResult4FormSubmit(false, MessagesSupport.getMessage("jes.web.c.sys.WorkDayConfigController.gswj", null, "请导入后缀名为xls或zip格式文件", null)+"!").toJson();
			}
		if(filename.endsWith(".xls")){//导入的是xls文件。
			Workbook wb = null;
			try {
				// Any exception while reading the workbook or importing it ends the request with
				// the data-format message. A missing "update" entry causes such an exception when
				// it is unboxed.
				wb = WorkbookFactory.create(in);
				map = workDayConfigService.importDaysExcel(wb,ssId,calendarId);
				num += map.get("update");
			}catch (Exception e) {
				logger.error("importWorkDaysExcel", e);
				return new EasyResult4FormSubmit(false, MessagesSupport.getMessage("jes.web.c.sys.WorkDayConfigController.sjbfgf", null, "您导入的数据不符合规范", null)+"!").toJson();
			}
		}else{//导入的是zip文件。
			// Extracts the archive into FileUtil.TEMP_PATH_NAME and returns one path for each
			// extracted file. The upload stream is closed as soon as extraction finishes.
			List<String> filesList = ZipUtil.unzip(in, FileUtil.TEMP_PATH_NAME);
			IOUtil.closeQuietly(in);
			for(String tmp : filesList){
				InputStream input = null;
				File subFile = new File(tmp);
				try {
					input = new FileInputStream(subFile);
				} catch (IOException e) {
					logger.error("IOException", e);
				}
				Workbook w = null;
				try {
					w = WorkbookFactory.create(input);
				} catch (Exception e) {
					logger.error("", e);
				} finally{
					IOUtil.closeQuietly(input);
				}
				// Workbooks are imported in list order. The first import that throws returns the
				// data-format message at once, and the remaining files are skipped.
				try {
					map = workDayConfigService.importDaysExcel(w,ssId, calendarId);
					num += map.get("update");
				} catch (Exception e) {
					logger.error("importWorkDaysExcel", e);
					return new EasyResult4FormSubmit(false, MessagesSupport.getMessage("jes.web.c.sys.WorkDayConfigController.sjbfgf", null, "您导入的数据不符合规范", null)+"!").toJson();
				}
			}
		}
		// For example, two zipped workbooks reporting 3 and 5 updates show a count of 8. The two
		// Login caches are cleared only on this success path.
		if(map != null){
			Login.clearBCache("INST_MAP");
			Login.clearBCache("INST_SUMMARY_LIST\t");
			return new EasyResult4FormSubmit(true, MessagesSupport.getMessage("jes.web.c.sys.WorkDayConfigController.gxsj", null, "操作成功,一共更新数据", null)+"<span style=\\'float:right;color:#DC143C;font-size:14px;\\'>"+num+"&nbsp;</span>"+MessagesSupport.getMessage("jes.web.c.sys.WorkDayConfigController.t", null, "条", null)+"!").toJson();
		}
		return new EasyResult4FormSubmit(false, MessagesSupport.getMessage("jes.web.c.sys.WorkDayConfigController.kwj", null, "您导入的是空文件", null)+"!").toJson();
	}

	private List<HashMap<String, Object>> getSubSysInfos() {
		List<HashMap<String, Object>> subSysInfos = new LinkedList<HashMap<String, Object>>();
		// Each entry keeps ssId and gets a label built as "[ssId]ssName". For example, ssId A1
		// with name Sales becomes "[A1]Sales". Entries keep the service's order.
		for (HashMap<String, Object> map : subSystemService.getSubSysInfos()) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put("ssId", map.get("ssId"));
			m.put("ssName", "[" + map.get("ssId") + "]" + map.get("ssName"));
			subSysInfos.add(m);
		}
		return subSysInfos;
	}
}
