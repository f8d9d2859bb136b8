/*
 * Keeps institution records in step with the database by passing queries and writes to InstMapper,
 * and moves the whole institution table to and from an Excel 97 workbook. Export writes field
 * codes in row 0, captions in the login's language in row 1, and one institution per row from row
 * 2 on. It marks the required columns blue, adds Y/N drop-downs and writes a second sheet of
 * filling instructions. Import reads every sheet from row 2 on and turns each row into an Inst by
 * the same column order. It then splits the rows into updates for known ids and inserts for new
 * ids whose parent is known or blank, and runs each group as a batch. The three header arrays,
 * toCellValue and getInstFromRow must keep the same 19-column order.
 */
package jes.ioc.s.bsys;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.exception.JesRuntimeException;
import jes.pub.entity.Inst;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.MessagesSupport;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 机构信息维护<br>
 */
@Service
public class InstService {

	private static final Logger logger = LoggerFactory.getLogger(InstService.class);

	@Autowired
	private InstMapper instMapper;

	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;

	/**
	 * Field codes written into row 0 of the export; column c here is column c in headNames,
	 * headNamesEn, toCellValue and getInstFromRow.
	 */
	private final String[] headNames2 = { "INST_ID", "INST_NAME", "INST_SMP_NAME", "PARENT_INST_ID", "ADDRESS", "TEL", "INST_LAYER", "LEGAL_PERSON_TYPE", "HEADQUARTERS_FLAG", "MANAGER_FLAG", "ZIP", "FAX", "LEGAL_PERSON_FLAG", "LEGAL_PERSON_CODE", "INST_REGION", "PBOC_INST_CODE", "STD_INST_CODE", "INST_LICENCE_CODE", "PBOC_INST_CODE14" };
	/**
	 * Chinese captions for row 1; its length of 19 also bounds the cell loop in getInstFromRow.
	 */
	private final String[] headNames = {"机构编号", "机构名称", "机构简称", "上级机构", "机构地址", "机构电话", "机构级别", "机构类型", "是否总行", "是否管理行", "邮政编码", "机构传真", "是否法人机构", "法人代码",
			"地区标示","金融机构标识码", "金融机构标准化代码", "金融许可证号", "14位金融机构代码" };
	
	/**
	 * English captions, used for row 1 instead of headNames when the current login is set to
	 * English.
	 */
	private final String[] headNamesEn = {"inst id","inst name","inst smp name","parent inst id","address","tel","inst layer",
			"legal person type","headquarters flag","manager flag","zip","fax","legal person flag","legal person code","inst region",
			"pboc inst code","std inst code","inst licence code","pboc inst code for 14 lenth"};
	
	/**
	 * combo list
	 */
	private final String[] list = new String[] { "Y", "N" };

	/**
	 * 取出顶级机构中第一条数据的id
	 * 
	 * @return
	 */
	public String getFirstInstId() {
		// Takes the first row in whatever order the mapper's selectAll returns; with no
		// institutions the result stays null and is handed to StringUtil.nvl with "000000" as the
		// fallback.
		List<Inst> list = allInst();
		String result = null;
		if (list.size() > 0) {
			Inst i = list.get(0);
			result = i.getInstId();
		}
		return StringUtil.nvl(result, "000000");
	}

	/**
	 * 机构树
	 * 
	 * @return 机构信息
	 */
	public List<Inst> selectInstHead() {
		return instMapper.selectInstHead();
	}

	/**
	 * 获取所有机构信息
	 * 
	 * @return
	 */
	public List<Inst> allInst() {
		return instMapper.selectAll();
	}

	/**
	 * 分页组件树
	 * 
	 * @return
	 */
	public List<Inst> selectByPId(String pId) {
		return instMapper.selectByPId(pId);
	}

	/**
	 * 根据用户编号查找用户所在的机构
	 * 
	 * @param userId
	 * @return
	 */
	public List<Inst> selectByUserId(String userId) {
		return instMapper.selectByUserId(userId);
	}

	/**
	 * 获取所有的父机构
	 * 
	 * @return
	 */
	public List<Inst> getPInst() {
		return instMapper.selectPInst();
	}

	/**
	 * 根据条件查询
	 * 
	 * @param param
	 * @return
	 */
	public List<Inst> selectByCondition(Map<String, String> param) {
		return instMapper.selectByCondition2(param);
	}

	/**
	 * 插入机构
	 * 
	 * @param inst
	 * @return
	 */
	public int insertInst(Inst inst) {
		return instMapper.insertSelective(inst);
	}

	/**
	 * 获取一条机构记录
	 * 
	 * @param id
	 * @return
	 */
	public Inst selectById(String id) {
		return instMapper.selectAllInfo(id);
	}

	/**
	 * 删除机构
	 * 
	 * @param id
	 * @return
	 */
	public int removeInst(String id) {
		return instMapper.deleteByPrimaryKey(id);
	}

	/**
	 * 根据父节点查找所有子节点
	 * 
	 * @param pid
	 * @return
	 */
	public List<Inst> selectChildByPid(String pid) {
		return instMapper.selectChildByPid(pid);
	}

	/**
	 * 更新机构信息
	 * 
	 * @param inst
	 * @return
	 */
	public int updateInst(Inst inst) {
		return instMapper.updateByPrimaryKeySelective(inst);
	}

	/**
	 * 更新机构名称
	 * 
	 * @param inst
	 * @return
	 */
	public int editInst(Inst inst) {
		// Same mapper call as updateInst, changePid and changeEnabled; which columns change
		// depends only on which fields the caller filled in inst.
		return instMapper.updateByPrimaryKeySelective(inst);
	}

	/**
	 * 拖动机构节点
	 * 
	 * @param inst
	 * @return
	 */
	public int changePid(Inst inst) {
		return instMapper.updateByPrimaryKeySelective(inst);
	}

	/**
	 * 改变机构有效状态
	 * 
	 * @param inst
	 * @return
	 */
	public int changeEnabled(Inst inst) {
		return instMapper.updateByPrimaryKeySelective(inst);
	}

	/**
	 * inst转Excel
	 * 
	 * @return
	 */
	public HSSFWorkbook data2Excel() {
		// 最大设置行取值常量
		int maxRowNum = SpreadsheetVersion.EXCEL97.getLastRowIndex() - 2;
		// 所有机构信息
		List<Inst> insts = allInst();
		HSSFWorkbook wb = new HSSFWorkbook();
		// The data sheet is created first, so it is sheet 0; the instruction sheet as exported
		// holds only rows 0 and 1, so the row-2-onward import loop reads nothing from it.
		HSSFSheet sheet = wb.createSheet(MessagesSupport.getMessage("bsys.jes.ioc.s.bsys.InstService.syjg",null,"所有机构",null));
		HSSFSheet sheet1 = wb.createSheet(MessagesSupport.getMessage("bsys.jes.ioc.s.bsys.InstService.jgtxsm",null,"机构填写说明",null));
		createFormDescription(sheet1);
		HSSFRow rowCaption2 = sheet.createRow(0);
		HSSFPalette customPalette = wb.getCustomPalette();
		// Redefines the palette's BLUE slot to a light blue RGB, so every style below that uses
		// the BLUE index shows that shade in this workbook only.
		customPalette.setColorAtIndex(HSSFColor.HSSFColorPredefined.BLUE.getIndex(), (byte) 0x98, (byte) 0xCB, (byte) 0xFE);
		// One style shared by all required columns; it gets its fill inside the loop, with the
		// same settings each time.
		HSSFCellStyle style = wb.createCellStyle();
		// Freezes rows 0 and 1 (codes and captions) so they stay visible while scrolling the data.
		sheet.createFreezePane(0, 2, 0, 2);
		for (int c = 0; c < headNames2.length; c++) {
			HSSFCell cell = rowCaption2.createCell(c);
			cell.setCellValue(headNames2[c]);
			// Each header cell gets a fresh style and font from getStyle; for required columns
			// that style is replaced by the blue one just below.
			cell.setCellStyle(getStyle(wb));
			// Columns 0, 1, 2, 3, 6 and 16 are the blue columns that the instruction sheet calls
			// required; the style is also set as the column default, so the whole column shows
			// blue, not only the header.
			if (c == 0 || c == 1 || c == 2 || c == 3 || c == 6 || c == 16) {
				style.setFillForegroundColor(HSSFColor.HSSFColorPredefined.BLUE.getIndex());
				style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				sheet.setDefaultColumnStyle(c, style);
				cell.setCellStyle(style);
			}
			if (c == 8 || c == 9 || c == 12) {
				// Columns 8, 9 and 12 get the Y/N drop-down; maxRowNum is the EXCEL97 last row
				// index (65535) minus 2, so the rule reaches row 65533.
				createCombo(sheet, maxRowNum, c);
			}
		}
		HSSFRow rowCaption = sheet.createRow(1);
		// This local shadows the field; both caption arrays have 19 entries, so the data loop
		// below covers the same columns whichever language is chosen.
		String[] headNames=null;
		if(LoginManager.getLogin().isEnLanguage()){
			headNames=headNamesEn;
		}else{
			headNames = this.headNames;
		}
		for (int c = 0; c < headNames.length; c++) {
			HSSFCell cell = rowCaption.createCell(c);
			cell.setCellValue(headNames[c]);
			cell.setCellStyle(getStyle(wb));
		}
		// Data starts at row 2, the row where importInstExcel starts reading, with one row per
		// institution in selectAll order.
		int rows = 2;
		for (Inst i : insts) {
			HSSFRow rowCap = sheet.createRow(rows++);
			for (int c = 0; c < headNames.length; c++) {
				HSSFCell cell = rowCap.createCell(c);
				cell.setCellValue(toCellValue(c, i));
			}
		}
		return wb;
	}

	private HSSFCellStyle getStyle(HSSFWorkbook wb) {
		// Builds a new style and a new 10-point font on every call, so each header cell in rows 0
		// and 1 owns its own style object in the workbook.
		HSSFCellStyle style = wb.createCellStyle();
		HSSFFont font = wb.createFont();
		font.setFontHeightInPoints((short) 10);
		font.setFontName("黑体");
		style.setFont(font);
		return style;
	}

	/**
	 * 基于索引取得机构指定的值
	 * 
	 * @param c
	 *            输出列索引，当前为19个输出列
	 * @param i
	 * @return
	 */
	private String toCellValue(int c, Inst i) {
		// The column index maps one-to-one onto Inst getters in headNames2 order; an index outside
		// 0 to 18 yields an empty string.
		if (c == 0) {
			return i.getInstId();
		} else if (c == 1) {
			return i.getInstName();
		} else if (c == 2) {
			return i.getInstSmpName();
		} else if (c == 3) {
			return i.getParentInstId();
		} else if (c == 4) {
			return i.getAddress();
		} else if (c == 5) {
			return i.getTel();
		} else if (c == 6) {
			// instLayer is the only non-string column: a null Short stays null, and otherwise, for
			// example, 2 becomes "2".
			Short s = i.getInstLayer();
			if (s == null) {
				return null;
			} else {
				return Short.toString(i.getInstLayer());
			}
		} else if (c == 7) {
			return i.getLegalPersonType();
		} else if (c == 8) {
			return i.getHeadquartersFlag();
		} else if (c == 9) {
			return i.getManagerFlag();
		} else if (c == 10) {
			return i.getZip();
		} else if (c == 11) {
			return i.getFax();
		} else if (c == 12) {
			return i.getLegalPersonFlag();
		} else if (c == 13) {
			return i.getLegalPersonCode();
		} else if (c == 14) {
			return i.getInstRegion();
		} else if (c == 15) {
			return i.getPbocInstCode();
		} else if (c == 16) {
			return i.getStdInstCode();
		} else if (c == 17) {
			return i.getInstLicenceCode();
		} else if (c == 18) {
			return i.getPbocInstCode14();
		}
		return "";
	}

	/**
	 * excel转到数据库
	 * 
	 * @param filePath
	 * @throws Exception 
	 */
	public void importInstExcel(String filePath) throws Exception {
		File file = new File(filePath);
		// The path must name an existing file; otherwise a JesRuntimeException is thrown before
		// any stream is opened.
		if (!file.exists()) {
			throw new JesRuntimeException("指定路径下文件不存在!");
		}
		String fileName = file.getName();
		// Only the name's ending is checked, and it is case-sensitive: "a.xls" and "a.xlsx" pass
		// and "a.XLS" is rejected; WorkbookFactory then detects the real format from the content.
		if (!(fileName.endsWith("xls") || fileName.endsWith("xlsx"))) {
			throw new JesRuntimeException("不被支持的文件格式!");
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			Workbook wb = WorkbookFactory.create(in);
			if (wb != null) {
				Map<String, Integer> map = importInstExcel(wb);
				// A null map means no row at or below row 2 was found, so there is nothing to log.
				if (map == null) {
					return;
				}
				// Both keys are present whenever the map is not null, because updateOrAddInst puts
				// each one with 0 when its list is empty.
				int insert = map.get("insert");
				int update = map.get("update");
				int sum = insert + update;
				logger.info("操作成功,一共影响{}条，其中更新数据{}条，插入数据{}条", sum, update, insert);
			}
		} catch (Exception e) {
			// Any failure, including a parse error from a row, is logged and rethrown unchanged;
			// the finally block still closes the stream.
			logger.error("", e);
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	public Map<String, Integer> importInstExcel(Workbook wb) {
		// excel转换成的新机构数据
		List<Inst> insts = new LinkedList<Inst>();
		// map中包含更新了多少条机构，插入了多少条机构
		Map<String, Integer> map = null;
		// Reads every sheet, not only the first, and skips rows 0 and 1 of each as header rows;
		// rows that do not exist are skipped, but an existing row of empty cells still yields an
		// Inst with null fields.
		for (int i = 0; i < wb.getNumberOfSheets(); i++) {
			Sheet sheet = wb.getSheetAt(i);
			// getLastRowNum is the zero-based index of the last row, hence the <= bound; a sheet
			// with rows 0 to 5 gives rows = 5 and reads rows 2 to 5.
			int rows = sheet.getLastRowNum();
			for (int q = 2; q <= rows; q++) {
				Row row = sheet.getRow(q);
				if (row != null) {
					insts.add(getInstFromRow(row));
				}
			}
		}
		if (insts.size() > 0) {
			map = updateOrAddInst(insts);
		}
		return map;
	}

	/**
	 * 根据指定的行得到机构信息
	 * 
	 * @param row
	 * @return
	 */
	private Inst getInstFromRow(Row row) {
		Inst inst = new Inst();
		// Columns are read in headNames order; a missing cell leaves its field null, so a row
		// shorter than 19 cells still maps.
		for (int i = 0; i < headNames.length; i++) {
			Cell c = row.getCell(i);
			if (c != null) {
				if (i == 0) {
					inst.setInstId(getCellValue(c));
				} else if (i == 1) {
					inst.setInstName(getCellValue(c));
				} else if (i == 2) {
					inst.setInstSmpName(getCellValue(c));
				} else if (i == 3) {
					inst.setParentInstId(getCellValue(c));
				} else if (i == 4) {
					inst.setAddress(getCellValue(c));
				} else if (i == 5) {
					inst.setTel(getCellValue(c));
				} else if (i == 6) {
					// Layer text is trimmed and parsed as a short; blank gives null, while text
					// such as "2.5" or "abc" throws NumberFormatException and aborts the whole
					// import.
					String s = getCellValue(c).trim();
					if (StringUtil.isBlank(s)) {
						inst.setInstLayer(null);
					} else {
						inst.setInstLayer(Short.parseShort(s));
					}
				} else if (i == 7) {
					inst.setLegalPersonType(getCellValue(c));
				} else if (i == 8) {
					inst.setHeadquartersFlag(getCellValue(c));
				} else if (i == 9) {
					inst.setManagerFlag(getCellValue(c));
				} else if (i == 10) {
					inst.setZip(getCellValue(c));
				} else if (i == 11) {
					inst.setFax(getCellValue(c));
				} else if (i == 12) {
					inst.setLegalPersonFlag(getCellValue(c));
				}else if (i == 13) {
					inst.setLegalPersonCode(getCellValue(c));
				} else if (i == 14) {
					inst.setInstRegion(getCellValue(c));
				} else if (i == 15) {
					inst.setPbocInstCode(getCellValue(c));
				} else if (i == 16) {
					inst.setStdInstCode(getCellValue(c));
				} else if (i == 17) {
					inst.setInstLicenceCode(getCellValue(c));
				} else if (i == 18) {
					inst.setPbocInstCode14(getCellValue(c));
				}
			}
		}
		return inst;
	}

	/**
	 * 获取cell所在格子的值字符串
	 * 
	 * @param c
	 * @return
	 */
	private String getCellValue(Cell c) {
		// Numeric cells are cast to long, dropping any fraction: 100200.0 gives "100200" (not
		// "100200.0") and 12.9 gives "12"; every other cell type is read through
		// getStringCellValue.
		if (c.getCellType() == CellType.NUMERIC) {
			return Long.toString((long) c.getNumericCellValue());
		} else {
			return c.getStringCellValue();
		}
	}

	/**
	 * 判断excel中的机构之前是否存在，如果存在就更新，不存在就插入
	 * 
	 * @param insts
	 * @return
	 */
	private Map<String, Integer> updateOrAddInst(List<Inst> insts) {
		// The set of known ids starts as every id already in the table; each imported row is then
		// sorted in list order.
		List<Inst> allInst = allInst();
		// 原机构ids
		List<String> instIds = new LinkedList<String>();
		// insts中待更新的机构有哪些
		List<Inst> instForUpdate = new LinkedList<Inst>();
		// insts中待插入的机构有哪些
		List<Inst> instForAdd = new LinkedList<Inst>();
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (Inst i : allInst) {
			instIds.add(i.getInstId());
		}
		for (Inst i : insts) {
			// 如果instIds中含有i的机构编号，那么就表示这个机构可以更新
			if (instIds.contains(i.getInstId())) {
				// An id that is already known goes to the update list, whatever its parent column
				// says.
				instForUpdate.add(i);
			} else if (instIds.contains(i.getParentInstId()) || StringUtil.isBlank(i.getParentInstId())) {
				// 如果即将要插入的机构的父节点存在于原机构或者i的父节点是顶级节点那么就可以插入到机构中
				instForAdd.add(i);
				// Adding the new id lets later rows name this one as parent, which is why parents
				// must come before children; with only A in the table, rows B(parent A), C(parent
				// B) and D(parent X) give inserts B and C, while D matches neither branch and is
				// dropped and counted nowhere.
				instIds.add(i.getInstId());
			}
		}
		// Updates run as one batch before the inserts; the counts are list sizes, not row counts
		// reported by the database.
		if (instForUpdate.size() > 0) {
			updateInsts(instForUpdate);
			map.put("update", instForUpdate.size());
		} else {
			map.put("update", 0);
		}
		if (instForAdd.size() > 0) {
			addInsts(instForAdd);
			map.put("insert", instForAdd.size());
		} else {
			map.put("insert", 0);
		}
		return map;
	}

	/**
	 * 批量更新机构
	 * 
	 * @param insts
	 */
	public void updateInsts(final List<Inst> insts) {
		// MybatisBatchDAO.execute gets the list through getDatas and calls doIt with an InstMapper
		// for each item; here each item is updated by primary key.
		mybatisBatchDAO.execute(InstMapper.class, new BatchHandler<InstMapper, Inst>() {

			@Override
			public void doIt(InstMapper mapper, Inst data) {
				mapper.updateByPrimaryKeySelective(data);
			}

			public List<Inst> getDatas() {
				return insts;
			}

		});
	}

	/**
	 * 批量插入机构
	 * 
	 * @param insts
	 */
	public void addInsts(final List<Inst> insts) {
		// Same batch pattern as updateInsts; each Inst passed in gets its create time set to the
		// current time just before insert, so the caller's objects change too.
		mybatisBatchDAO.execute(InstMapper.class, new BatchHandler<InstMapper, Inst>() {

			@Override
			public void doIt(InstMapper mapper, Inst data) {
				data.setCreateTime(DateUtil.getNowTime());
				mapper.insertSelective(data);
			}

			public List<Inst> getDatas() {
				return insts;
			}

		});
	}

	/**
	 * 创建填写说明
	 * 
	 * @param sheet
	 */
	private void createFormDescription(HSSFSheet sheet) {
		// Row 0 says blue columns are required and row 1 says parent institutions must be entered
		// before their children, the order updateOrAddInst depends on; each text comes from a
		// message key with a Chinese default.
		fillCell(sheet, 0, MessagesSupport.getMessage("jes-api.jes.subsystem.s.UserService.lsbtx",null,"1、背景色为蓝色的列为必填项。", null));
		fillCell(sheet, 1, MessagesSupport.getMessage("bsys.jes.ioc.s.bsys.InstService.bxxlrsj",null,"2、必须先录入上级机构，再录下级机构。",null));
	}

	/**
	 * 在excel说明表中填充指定内容的行
	 * 
	 * @param sheet
	 * @param rowIndex
	 * @param text
	 */
	private void fillCell(HSSFSheet sheet, int rowIndex, String text) {
		// Writes text into column 0 of a new row at rowIndex, with no style applied.
		HSSFRow rowCap = sheet.createRow(rowIndex);
		HSSFCell cell = rowCap.createCell(0);
		cell.setCellValue(text);
	}

	/**
	 * 创建下拉框
	 * 
	 * @param sheet
	 * @param maxRowNum
	 * @param j
	 */
	private void createCombo(HSSFSheet sheet, int maxRowNum, int j) {
		// The list rule spans rows 0 to maxRowNum of column j, header rows included, and limits
		// typed entries in that column to Y or N.
		CellRangeAddressList regions = new CellRangeAddressList(0, maxRowNum, j, j);
		DVConstraint constraint = DVConstraint.createExplicitListConstraint(list);
		HSSFDataValidation data_validation = new HSSFDataValidation(regions, constraint);
		sheet.addValidationData(data_validation);
	}
}
