/*
 * Backs the dictionary maintenance screen. The page render embeds the list of dictionary key types
 * as JSON, and ajax endpoints page through entries and types, delete one entry by type and key,
 * save a batch of new or edited entries, and read a type's entries from the service cache. Most
 * reads and writes go straight to DictionaryMapper, subsystem ids come from SubSystemService, and
 * cached lookups come from DictionaryService. Drop-down lists get a synthetic first row with an
 * empty id so the client can offer an unfiltered choice.
 */
package jes.ioc.web.c.bsys;

import httl.util.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.Dictionary;
import jes.pub.entity.DictionaryKey;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.DictionaryMapper;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.SubSystemService;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DictionaryController {
	private static final Logger logger = Logger.getLogger(DictionaryController.class);
	@Autowired
	private DictionaryMapper dictionaryMapper;
	@Autowired
	private SubSystemService subSystemService;
	@Autowired
	private DictionaryService dictionaryService;
	
	@RequestMapping(value = "dictionary.do", params = { "f=BSYS.0106" })
	public String gotoPage(ModelMap map){
		// keyTypes is the JSON string built by getKeyValue. It must be put before merging so the
		// template can read it. userId comes from the current login.
		map.put("keyTypes", getKeyValue());
		map.put("userId", LoginManager.getLogin().getUserId());
		map.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/bsys/dictionary.vm", map));
		return "nojsp4jsDownload";
	}
	
	@RequestMapping(value = "getSsId.ajax", params = { "f=BSYS.0106.getSsId" })
	@ResponseBody
	public List<HashMap<String, String>> getSsId(){
		List<HashMap<String, String>> result=subSystemService.getSsId();
		for (HashMap<String, String> map : result) {
			map.put("SS_ID_NAME", StringUtil.idNameText(map.get("SS_ID"), map.get("SS_NAME")));
		}
		// Each real row gets SS_ID_NAME from StringUtil.idNameText applied to its id and name. A
		// row with an empty SS_ID and a localized "all" label (default 全部) is then inserted at
		// index 0, so the client shows it ahead of the real subsystems.
		HashMap<String, String> temp=new HashMap<String, String>();
		temp.put("SS_ID_NAME",MessagesSupport.getMessage("jes.web.c.sys.DictionaryController.qb", null, "全部", null));
		temp.put("SS_ID","");
		result.add(0,temp);
		return result;
	}
	
	/**
	 * 字典项分类
	 */
	private String getKeyValue(){
		List<HashMap<String, String>> result=dictionaryMapper.getKeyValue();
		HashMap<String, String> m = new HashMap<String, String>();
		for (HashMap<String, String> dictionary : result) {
			dictionary.put("DICT_KEY_VALUE",StringUtil.idNameText(dictionary.get("DICT_KEY"), dictionary.get("DICT_VALUE")));
		}
		// The prepended placeholder row has an empty DICT_KEY and a label built from the fixed
		// text DICTIONARY_KEY and the localized 字典项 caption. It is inserted at index 0, so it
		// heads the list before any real key.
		m.put("DICT_VALUE",MessagesSupport.getMessage("jes.web.c.sys.DictionaryController.zdx",null, "字典项",null));
		m.put("DICT_KEY","");
		m.put("DICT_KEY_VALUE",StringUtil.idNameText("DICTIONARY_KEY", m.get("DICT_VALUE")));
		result.add(0,m);
		return StringUtil.jsonFromObject(result);
	}
	
	/**
	 * 查询字典项表
	 */
	@RequestMapping(value = "getDictionaries.ajax", params = { "f=BSYS.0106.query" })
	@ResponseBody
	public HashMap<String, Object> getDictionaries(@RequestParam("start")int start,@RequestParam("limit")int limit,@RequestParam Map<String, String> condition){
		HashMap<String, Object> map=new HashMap<String, Object>();
		// RowBounds uses start as the row offset and limit as the page size. Because condition is
		// bound with @RequestParam Map, it holds every request parameter, including start, limit
		// and f. The same map filters both the page and the total count.
		List<HashMap<String, String>> dictionaries=dictionaryMapper.listDictionaries(new RowBounds(start,limit), condition);
		int countDictionaries = dictionaryMapper.countDictionaries(condition);
		map.put("count", countDictionaries);
		map.put("dictionaries", dictionaries);
		return map;
	}
	
	@RequestMapping(value = "deleteDictionary.ajax", params = { "f=BSYS.0106.delete" })
	@ResponseBody
	public int deleteDictionary(@RequestParam("key")String key,@RequestParam("type")String type){
		// DictionaryKey takes the type first and then the key. The mapper's int result is returned
		// as is.
		return dictionaryMapper.deleteByPrimaryKey(new DictionaryKey(type,key));
	}
	
	@RequestMapping(value = "saveDictionaryData.ajax", params = { "f=BSYS.0106.save" })
	@ResponseBody
	public String saveDictionaryData(@RequestBody List<Dictionary> datas){
		try {
			String existKey = addOrUpdateDictionary(datas);
			// The reply is the comma-joined list of keys that already existed and so were not
			// inserted, "success" when there were none, or "error" when any exception was thrown
			// and logged.
			if(existKey.length()>0){
				return existKey;
			}else{
				return "success";
			}
		} catch (Exception e) {
			logger.error("", e);
			return "error";
		}
	}
	
	// 新增或更新字典项，返回已存在的键（逗号分隔）
	private String addOrUpdateDictionary(List<Dictionary> datas){
		String existKey = "";
		for (int i = 0; i < datas.size(); i++) {
			Dictionary d=datas.get(i);
			// Rows whose oldKey is the marker _new_ are inserts, and each is first checked for an
			// existing type and key pair. All other rows are updated by primary key.
			if("_new_".equals(d.getOldKey())){
				Dictionary dictionary = dictionaryMapper.selectByPrimaryKey(new DictionaryKey(d.getDictType(),d.getDictKey()));
				if(StringUtil.isEmpty(dictionary)){
					dictionaryMapper.insertSelective(d);
				}else{
					// Each duplicate is prefixed with a comma. For example, two clashes A and B
					// give ",A,B", and the leading comma is cut below to give "A,B".
					existKey = existKey + "," +dictionary.getDictKey();
				}
			}else{
				dictionaryMapper.updateByPrimaryKey(d);
			}
		}
		if(existKey.length()>0){
			existKey = existKey.substring(1);
		}
		
		return existKey;
	}

	@ResponseBody
	@RequestMapping(value = "dictionaryType.ajax", params = { "f=BSYS.0106.dictionaryType" })
	public HashMap<String, Object> dictionaryType(@RequestParam Map<String,String> map,@RequestParam("start")int start,@RequestParam("limit")int limit){
		HashMap<String, Object> m = new HashMap<String, Object>();
		List<Dictionary> dicData=dictionaryMapper.dictionaryType(new RowBounds(start,limit), map);
		// If a non-zero offset returns an empty page, the query reruns from offset 0 with the same
		// limit, so the client gets the first page instead of nothing. For example, start 20 with
		// only 15 matching types reruns from 0. The count is taken afterwards from the same filter
		// map.
		if(start>0 && CollectionUtils.isEmpty(dicData)){
			start=0;
			dicData=dictionaryMapper.dictionaryType(new RowBounds(start,limit), map);
		}
		// 查询总数
		int count=dictionaryMapper.countDictionaryTypes(map);
		m.put("count", count);
		m.put("dicData", dicData);
		return m;
	}

	@RequestMapping(value = "getDisDict.ajax", params = { "f=BSYS.0106.getDisDict" })
	@ResponseBody
	public List<Map<String, String>> getDisDict(@RequestParam("type")String type){
		return dictionaryService.getDictListFromCache(type);
	}
	
	@RequestMapping(value="supplyDictType.ajax",params = { "f=BSYS.0108.supplyDictType" })
	@ResponseBody
	public boolean supplyDictType(){
		return dictionaryService.supplyDictType();
	}
	

}
