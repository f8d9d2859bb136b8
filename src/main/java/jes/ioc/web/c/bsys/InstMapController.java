/*
 * Drives the institution mapping grid, which pairs each institution with codes used per subsystem
 * group. The page handler builds column definitions and field names as JSON: four fixed columns,
 * then one editable "F_"+group column for each group the user administers. The list, export, save
 * and import handlers pass that same grid data to and from InstMappingService and
 * ExcelExportService. The export builds its column list from getAuthSubSystem, which is separate
 * from the groups used by the page.
 */
package jes.ioc.web.c.bsys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.bsys.InstMappingService;
import jes.pub.entity.SubSystem;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.SubSystemMapper;
import jes.subsystem.s.ExcelExportService;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class InstMapController {
    private static final Logger logger = Logger.getLogger(InstMapController.class);
    @Autowired
    private InstMappingService instMappingService;

    @Autowired
    private SubSystemMapper subSystemMapper;

    @Autowired
    private ExcelExportService excelExportService;

    /**
     * 跳转机构关系映射
     *
     * @return 机构关系映射
     */

    @RequestMapping(value = "instMapping.do", method = RequestMethod.GET, params = "f=BSYS.0207")
    public String gotoInstMap(ModelMap map) {
        // Column definitions are kept in list order; their "text" values are message keys, not
        // display text.
        List<Map<String, Object>> list = new LinkedList<>();
        HashMap<String, Object> hashMap1 = new HashMap<>();
        HashMap<String, Object> hashMap2 = new HashMap<>();
        HashMap<String, Object> hashMap3 = new HashMap<>();
        HashMap<String, Object> hashMap4 = new HashMap<>();
        HashMap<String, Object> hashMap5 = new HashMap<>();
        // 是否可以编辑
        HashMap<String, Object> m = new HashMap<>();
        m.put("xtype", "textfield");

        hashMap1.put("text", "jes.web.c.sys.InstMapController.xh");
        hashMap1.put("align", "center");
        // The first column only numbers the rows and is bound to no field.
        hashMap1.put("xtype", "rownumberer");
        hashMap1.put("width", 35);
        hashMap2.put("text", "jes.web.c.sys.InstMapController.hnjgh");
        hashMap2.put("align", "center");
        hashMap2.put("dataIndex", "INST_ID");
        hashMap2.put("flex", 1);
        hashMap3.put("text", "jes.web.c.sys.InstMapController.jgmc");
        hashMap3.put("align", "center");
        hashMap3.put("dataIndex", "INST_NAME");
        hashMap3.put("flex", 1);
        hashMap4.put("text", "jes.web.c.sys.InstMapController.frdm");
        hashMap4.put("align", "center");
        hashMap4.put("dataIndex", "LEGAL_PERSON_CODE");
        hashMap4.put("editor", m);
        hashMap4.put("flex", 1);
        hashMap5.put("text", "jes.web.c.sys.InstMapController.dqm");
        hashMap5.put("align", "center");
        hashMap5.put("dataIndex", "INST_REGION");
        hashMap5.put("editor", m);
        hashMap5.put("flex", 1);
        list.add(hashMap1);
        list.add(hashMap2);
        list.add(hashMap3);
        list.add(hashMap4);
        list.add(hashMap5);
        List<SubSystem> allSubSystem = subSystemMapper.selectAllSubSystem();
        // ssSubject maps a subsystem id to its group; ssGroupSubSystem maps a group to its column
        // title.
        Map<String, String> ssSubject = instMappingService.getSubSystemSubject(allSubSystem);
        Map<String, String> ssGroupSubSystem = instMappingService.getGroupSubSystem(allSubSystem);
        // fields must list every dataIndex used by the columns so that the grid store loads those
        // values.
        List<String> fields = new ArrayList<>();
        fields.add("INST_ID");
        fields.add("INST_NAME");
        fields.add("LEGAL_PERSON_CODE");
        fields.add("INST_REGION");

        Set<String> groups = new HashSet<>();
        for (Iterator<String> iterator = LoginManager.getLogin().getUser().getBusAdminSs()
                .iterator(); iterator.hasNext();) {
            String ssId = iterator.next();
            String group = ssSubject.get(ssId);
            String text = ssGroupSubSystem.get(group);
            // The groups set adds one column per group. Example: if the user administers two
            // subsystems in group G, only one "F_G" column is added. Subsystems without a group or
            // title are skipped.
            if (group != null && text != null && !groups.contains(group)) {
                groups.add(group);
                HashMap<String, Object> hm = makeItems(group, text);
                list.add(hm);
                fields.add("F_" + group);
                // The PBOC group also gets an extra "F_PBOC_CODE" column right after its own.
                if ("PBOC".equals(group)) {
                    list.add(makeItems("PBOC_CODE", "jes.web.c.sys.InstMapController.rhjgdm"));
                    fields.add("F_PBOC_CODE");
                }
            }
        }
        map.put("cols", StringUtil.jsonFromObject(list));
        map.put("fields", StringUtil.jsonFromObject(fields));

        return "instMapping";
    }

    /**
     * Builds an editable grid column whose name and dataIndex are both "F_"+group.
     */
    private HashMap<String, Object> makeItems(String group, String text) {
        HashMap<String, Object> hm = new HashMap<>();
        hm.put("text", text);
        hm.put("align", "center");
        hm.put("editor", true);
        hm.put("name", "F_" + group);
        hm.put("dataIndex", "F_" + group);
        hm.put("flex", 1);

        return hm;
    }

    /**
     * 获得机构关系映射表的list
     *
     * @param map 查询条件
     * @return 机构关系映射表的list及总数
     */
    @ResponseBody
    @RequestMapping(value = "instMappList.ajax", params = "f=BSYS.0207")
    public HashMap<String, Object> getInstMappList(@RequestParam("start") int start,
                                                   @RequestParam("limit") int limit, @RequestParam Map<String, String> map) {
        HashMap<String, Object> hashMap = new HashMap<>();
        List<HashMap<String, String>> list = null;
        int instMappCount = 0;
        // start and limit page the rows; the count query gets the same parameter map so the page
        // can show the total.
        list = instMappingService.selectInstMapp(map, start, limit);
        instMappCount = instMappingService.selectCountList(map);
        hashMap.put("instMappList", list);
        hashMap.put("instMappCount", instMappCount);
        return hashMap;
    }

    /**
     * 导出机构关系映射excel
     *
     * @param response 响应
     */
    @ResponseBody
    @RequestMapping(value = "exportInstExcel.ajax", params = "f=BSYS.0207")
    public void exportInstExcel(HttpServletResponse response) {
        // titleFields and titleNames are parallel lists: each index pairs a selected column with
        // its Excel header.
        List<String> titleFields = new ArrayList<>();
        titleFields.add("INST_ID");
        titleFields.add("INST_NAME");
        titleFields.add("LEGAL_PERSON_CODE");
        titleFields.add("INST_REGION");
        // Excel列名称
        List<String> titleNames = new ArrayList<>();
        titleNames.add("jes.web.c.sys.InstMapController.hnjgh");
        titleNames.add("jes.web.c.sys.InstMapController.jgmc");
        titleNames.add("jes.web.c.sys.InstMapController.frdm");
        titleNames.add("jes.web.c.sys.InstMapController.dqm");

        // Each group key from the map is appended to the headers and to the comma-separated column
        // list, in the map's iteration order.
        Map<String, String> ss = instMappingService.getAuthSubSystem();
        StringBuffer sb = new StringBuffer();
        Iterator<String> it = ss.keySet().iterator();
        while (it.hasNext()) {
            String group = it.next();
            sb.append(group);
            if (it.hasNext()) {
                sb.append(",");
            }
            titleFields.add(group);
            titleNames.add(ss.get(group));
        }

        String sql = " select a.inst_id,a.inst_name,a.legal_person_code,a.inst_region";
        // Example: groups A and B give "select
        // a.inst_id,a.inst_name,a.legal_person_code,a.inst_region,A,B from ..."; with no groups no
        // comma is added.
        sql += (sb.length() > 0 ? "," : "") + sb;
        // The left join keeps institutions that have no mapping row; their group columns come back
        // empty.
        sql += " from jes_inst a left join jes_inst_mapping b on a.inst_id = b.inst_id order by a.inst_id";

        String fileName = "机构信息对照表";
        // The controller's path is the same as InstController's export; the "f" value BSYS.0207
        // decides that this handler runs.
        excelExportService.export(sql, response, fileName, titleNames, titleFields);
    }

    /**
     * 更新或者添加机构关系
     *
     * @param params 机构关系信息
     * @return 返回是否更新成功
     */
    @ResponseBody
    @RequestMapping(value = "saveInstMapp.ajax", params = "f=BSYS.0207")
    public String saveInstMapp(@RequestBody List<Map<String, String>> params) {
        try {
            // The JSON body is a list of row maps; any exception is logged and reported as
            // "exception".
            instMappingService.saveInstMapp(params);
            return "success";
        } catch (Exception e) {
            logger.warn("saveInstMapp(List<Map<String,Object>>)", e);
            return "exception";
        }
    }

    /**
     * 导入机构关系按钮
     *
     * @param file excel文件
     * @return 是否导入成功
     */
    @RequestMapping(value = "importInstMapping.do", params = "f=BSYS.0207")
    @ResponseBody
    public Object importInstMapping(@RequestParam("filePath") MultipartFile file) {
        try {
            // All parsing and saving happens in the service; any failure returns a failure result
            // with the message key as its text.
            instMappingService.importInstMapping(file);
            return new EasyResult4FormSubmit().toJson();
        } catch (Exception e) {
            logger.error("importInstMapping(MultipartFile)", e);
            return new EasyResult4FormSubmit(false, "jes.web.c.bsys.InstMapController.drsb！")
                    .toJson();
        }
    }
}
