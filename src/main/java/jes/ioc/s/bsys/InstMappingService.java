/*
 * Maintains the mapping between institution IDs and the codes that each group subsystem uses for
 * them. The columns in play come from getAuthSubSystem, which turns the current user's
 * administered subsystems into F_-prefixed column keys with display names. Listing, saving and
 * Excel import all derive their dynamic SQL column lists from it. Saving replaces each
 * institution's mapping row by a batch delete followed by a batch insert, then updates region and
 * legal-person code through InstService. Import updates existing rows from the first sheet of an
 * .xls file.
 */
package jes.ioc.s.bsys;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.pub.entity.Inst;
import jes.pub.entity.SubSystem;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.SubSystemMapper;
import jes.tools.EasyMap;
import jes.utils.Poi4ExcelUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 
* @description 机构对照管理
 */
@Service
public class InstMappingService{

	@Autowired
	private SubSystemMapper subSystemMapper;
	
	@Autowired
	private InstMapper instMapper;
	
	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;
	
	@Autowired
	private InstService instService;
	
	/**
	 * 
	* @desc 获取有权限的业务系统
	 */
	public Map<String, String> getAuthSubSystem(){
		List<SubSystem> allSubSystem = subSystemMapper.selectAllSubSystem();
		Map<String, String> ssSubject = getSubSystemSubject(allSubSystem);
		Map<String, String> ssGroupSubSystem = getGroupSubSystem(allSubSystem);
		EasyMap<String,String> result = new EasyMap<String,String>();
		Set<String> groups = new HashSet<String>();
		// The subject of each administered subsystem is used as the ID of a group subsystem. Only
		// when that group subsystem exists (subject GROUP, not INNER) is a column F_<group> added
		// with the group's name, and PBOC also adds F_PBOC_CODE.
		for(Iterator<String> iterator = LoginManager.getLogin().getUser().getBusAdminSs().iterator();iterator.hasNext();){
			String ssId = iterator.next();
			String group = ssSubject.get(ssId);
			String text = ssGroupSubSystem.get(group);
			if (group!=null&&text!=null) {// 团体子系统
				if (!groups.contains(group)) {
					result.putValue("F_"+group,text);
					if ("PBOC".equals(group)) {
						result.putValue("F_PBOC_CODE","人行机构代码");
					}
				}
			} 
		}
		return result;
	}
	
	/**
	 * 
	* @desc 获取集团子系统列表
	 */
	public Map<String, String> getGroupSubSystem(List<SubSystem> allSubSystem){
		Map<String,String> result = new HashMap<String, String>();
		for (SubSystem ss : allSubSystem) {
			if ("GROUP".equals(ss.getSsSubject()) && !"INNER".equals(ss.getSsId())) {
				result.put(ss.getSsId(),ss.getSsName());
			}
		}
		return result;
	}
	
	public Map<String, String> getSubSystemSubject(List<SubSystem> allSubSystem){
		Map<String,String> result = new HashMap<String, String>();
		for (SubSystem ss : allSubSystem) {
			result.put(ss.getSsId(),ss.getSsSubject());
		}
		return result;
	}
	
	/**
	 * 
	* @desc 查询机构映射列表
	 */
	public List<HashMap<String, String>> selectInstMapp(Map<String,String> map,int start, int limit){
		Map<String, String> ss = getAuthSubSystem();
		//获取所有映射字段名
		StringBuffer sb = new StringBuffer();
		// Joins the column keys, so F_A and F_B give F_A,F_B. The result is put into the caller's
		// map as dynamic_fields before the paged query runs.
		for (Iterator<String> iter = ss.keySet().iterator(); iter.hasNext();) {
			sb.append(iter.next());
			if(iter.hasNext()) {sb.append(",");}
		}
		map.put("dynamic_fields", sb.toString());//动态字段
		return instMapper.selectAuthInstMapping(new RowBounds(start, limit), map);
	}
	
	public int selectCountList(Map<String,String> map){
		// Unlike selectInstMapp, this method adds no dynamic_fields entry.
		return instMapper.selectAuthInstMappingCount(map);
	}
	
	public HashMap<String,String> getSsIdSsName(){
		HashMap<String, String> map = new HashMap<String, String>();
		List<SubSystem> ss = subSystemMapper.selectAllSubSystem();
		for (SubSystem s : ss) {
			String subject = s.getSsSubject();
			if (!"GROUP".equals(subject) && !"SYS".equals(subject)) {//非系统和非集团子系统
				map.put(s.getSsId(), s.getSsName());
			}
		}
		return map;
	}
	
	private Map<String,String> getSsNameSsId(){
		Map<String, String> ssMap = getAuthSubSystem();
		HashMap<String,String> result = new HashMap<String, String>();
		for(Iterator<String> it = ssMap.keySet().iterator();it.hasNext();){
			String key = it.next();
			// Inverts name to key so that Excel header text can be matched. If two keys share a
			// name, the later one in iteration order wins.
			result.put(ssMap.get(key), key);
		}
		return result;
	}
	/**
	 * 
	* 插入机构号映射数据
	* @param params
	 */
	private void insertInstMapp(final List<Map<String, String>> params){
		// The batch DAO calls doIt with each map returned by getDatas.
		mybatisBatchDAO.execute(InstMapper.class, new BatchHandler<InstMapper,Map<String, String>>(){

			@Override
			public void doIt(InstMapper mapper, Map<String, String> map) {
				mapper.insertInstMapping(map);
			}

			@Override
			public List<Map<String, String>> getDatas() {
				return params;
			}
			
		});
	}
	
	/**
	 * 
	* 更新机构号映射数据
	* @param params
	 */
	private void updateInstMapp(final List<Map<String, String>> params){
		mybatisBatchDAO.execute(InstMapper.class, new BatchHandler<InstMapper,Map<String, String>>(){

			@Override
			public void doIt(InstMapper mapper, Map<String, String> map) {
				mapper.updateInstMapping(map);
			}

			@Override
			public List<Map<String, String>> getDatas() {
				return params;
			}
			
		});
	}
	
	/**
	 * 
	* 删除机构号映射数据
	* @param params
	 */
	private void deleteInstMapp(final List<Map<String, String>> params){
		mybatisBatchDAO.execute(InstMapper.class, new BatchHandler<InstMapper,Map<String, String>>(){

			@Override
			public void doIt(InstMapper mapper, Map<String, String> map) {
				mapper.deleteInstMapping(map);
			}

			@Override
			public List<Map<String, String>> getDatas() {
				return params;
			}
			
		});
	}
	
	/**
	 * 保存机构号映射数据，先删除，再新增
	 * @param params
	 */
	@Transactional
	public void saveInstMapp(final List<Map<String, String>> params){
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		List<Inst> insts = new ArrayList<Inst>();
		// Computed once, so every row uses the same column list and placeholder template.
		Map<String, String> map2 = getDynamicFieldsAndValues();
		for (Map<String, String> map : params) {
			Map<String, String> resultMap = new HashMap<String, String>();
			resultMap.put("inst_id", map.get("INST_ID"));
			resultMap.put("dynamic_fields",map2.get("dynamicFields"));
			//这里的值有空的，需要给正确的sql对应上，很麻烦，因此在这里将空的变为null
			Map<String, String> forEmpty = makeNullForEmpty(map);
			// The ${...} template and the row's quoted values are passed to
			// StringUtil.makeTruthString, and its result becomes dynamic_values.
			resultMap.put("dynamic_values",StringUtil.makeTruthString(map2.get("dynamicValues"), forEmpty));
			result.add(resultMap);
			
			Inst inst = new Inst();
			inst.setInstId(map.get("INST_ID"));
			inst.setInstRegion(map.get("INST_REGION"));
			inst.setLegalPersonCode(map.get("LEGAL_PERSON_CODE"));
			insts.add(inst);
		}
		// Order matters: the existing rows for these institutions are deleted before the new rows
		// are inserted, and the institution attributes are updated last. All three calls are made
		// from this @Transactional method.
		deleteInstMapp(result);
		insertInstMapp(result);
		instService.updateInsts(insts);
	}
	
	private Map<String,String> getDynamicFieldsAndValues(){
		Map<String, String> authSubSystem = getAuthSubSystem();
		StringBuffer dynamicFields = new StringBuffer();
		StringBuffer dynamicValues = new StringBuffer();
		//获取所有映射字段名
		for(Iterator<String> it = authSubSystem.keySet().iterator();it.hasNext();){
			// Both strings come from the same iteration, so position n of the field list matches
			// position n of the template; for example, F_A,F_B goes with ${F_A},${F_B}.
			String f_ssId = it.next();
			dynamicFields.append(f_ssId);
			dynamicValues.append("${"+f_ssId+"}");
			if(it.hasNext()){
				dynamicFields.append(",");
				dynamicValues.append(",");
			}
		}
		Map<String,String> result = new HashMap<String, String>();
		result.put("dynamicFields", dynamicFields.toString());
		result.put("dynamicValues", dynamicValues.toString());
		return result;
	}
	
	/**
	 * 
	* @desc 将为null的变为数据库识别的null,其余的加上''
	 */
	private Map<String, String> makeNullForEmpty(Map<String,String> condition){
		Map<String,String> result = new HashMap<String, String>();
		Set<String> set = condition.keySet();
		for(Iterator<String> i = set.iterator();i.hasNext();){
			String s = i.next();
			String s2 = condition.get(s);
			// Blank values become the SQL literal null. Other values are quoted with inner quotes
			// doubled, so a'b becomes 'a''b'.
			if(StringUtil.isBlank(s2)){
				result.put(s, "null");
			}else{
				result.put(s, "'" + s2.replace("'", "''") + "'");
			}
		}
		return result;
	}
	
	/**
	 * 
	* @desc 导入excel数据
	 */
	public void importInstMapping(MultipartFile file) throws Exception{
		InputStream in = file.getInputStream();
		// HSSFWorkbook reads the binary .xls format. Row 0 is the header, and data starts at row
		// 1.
		HSSFWorkbook wb = new HSSFWorkbook(in);
		Sheet sheet = wb.getSheetAt(0);
		int lastRowNum = sheet.getLastRowNum();
		Map<String, String> ss = getSsNameSsId();
		List<Map<String, String>> result = new ArrayList<Map<String,String>>();
		for(int i = 1 ; i<=lastRowNum; i++){
			//取一行数据，从下标为4的列开始遍历
			Row row  = sheet.getRow(i);
			if(row != null){
				StringBuffer sb = new StringBuffer();
				// Columns from index 4 onward hold mapping codes. Each header cell's text is a
				// subsystem name that getSsNameSsId turns into its F_ column key.
				for(int j = 4;j<row.getLastCellNum(); j++){
					Cell cell = row.getCell(j);
					Cell titleCell = sheet.getRow(0).getCell(j);
					String val = ss.get(titleCell.toString());//子系统名称
					if(cell != null){
						String value = Poi4ExcelUtil.getCellValue(sheet.getRow(i).getCell(j));
						// This builds a SET fragment such as F_A = 'x',F_B = null.
						if(StringUtil.isEmpty(value)){
							sb.append(val+" = "+ "null");
						}else{
							sb.append(val+" = "+ "'" + value.replace("'", "''") + "'");
						}
						if(j!=row.getLastCellNum()-1){
							sb.append(",");
						}
					}
				}
				Map<String,String> map = new HashMap<String, String>();
				// Column 0 holds the institution ID, which is used as the update key.
				String pKV = Poi4ExcelUtil.getCellValue(sheet.getRow(i).getCell(0));
				map.put("inst_id",pKV);
				map.put("dynamic_set_values",sb.toString());
				result.add(map);
			}
		}
		// A sheet with no data rows leads to no update call.
		if(result.size()>0){
			updateInstMapp(result);//表格中的主键在系统中一定存在，所以可以执行更改数据
		}
	}
}
