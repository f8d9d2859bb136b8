/*
 * Backs a menu-configuration screen, and each mapping requires the request parameter f=BSYS.0104.
 * The page handler renders a template with a JSON list of subsystems headed by an "all" entry. The
 * list endpoint returns a page of menu rows plus a total count, swapping in English names for
 * English-language logins. The change endpoint writes one MenuInfo and reports success as "1" or
 * "0".
 */
package jes.ioc.web.c.bsys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.InternationalMsg;
import jes.pub.entity.MenuInfo;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.MenuInfoMapper;
import jes.subsystem.s.InternationalService;
import jes.subsystem.s.MenuInfoService;
import jes.subsystem.s.SubSystemService;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MenuConfigController {
    @Autowired
    private MenuInfoMapper menuDao;
    @Autowired
    private MenuInfoService menuInfoService;
    @Autowired
    private SubSystemService subSystemService;
    @Autowired
    private InternationalService internationalService;

    @RequestMapping(value = "menuConfig.do", params = "f=BSYS.0104")
    public String viewMenuPage(ModelMap mm) {
        mm.put("allSs", getSysData());
        // allSs is put into the model before merging, so the template can read the subsystem JSON.
        mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/bsys/menuConfig.vm", mm));
        return "nojsp4jsDownload";
    }

    @RequestMapping(value = "getMenuList.ajax", params = "f=BSYS.0104")
    @ResponseBody
    public HashMap<String, Object> menuList(@RequestParam("start") int start,
            @RequestParam("limit") int limit, @RequestParam HashMap<String, String> mp) {
        HashMap<String, Object> map = new HashMap<>();
        // The count uses the same filter map as the page query, so it is the filtered total rather
        // than the page size; mp also carries start and limit, since a map-typed @RequestParam
        // binds every parameter.
        int count = menuDao.selectCount(mp);
        List<HashMap<String, String>> menuList = menuInfoService.menuList(start, limit, mp);
        map.put("count", count);
        if (LoginManager.getLogin().isEnLanguage()) {
            for (HashMap<String, String> menu : menuList) {
                String ssId = menu.get("SS_ID");
                // In English mode the subsystem name shown is the raw subsystem id.
                menu.put("SS_NAME", ssId);
                // Translations are looked up once per row, keyed by the row's subsystem id and the
                // MENU_INFO table.
                Map<String, InternationalMsg> internationalMap = internationalService
                        .getInternationalMap(ssId, "MENU_INFO");
                String menuId = menu.get("MENU_ID");
                if (internationalMap.containsKey(menuId)) {
                    menu.put("MENU_NAME",
                            internationalMap.get(menuId).getMessageEnContent());
                }
                String parentId = menu.get("PARENT_ID");
                // Rows with a blank PARENT_ID keep their existing PARENTNAME.
                if (StringUtil.isNotBlank(parentId)) {
                    if (internationalMap.containsKey(parentId)) {
                        menu.put("PARENTNAME",
                                internationalMap.get(parentId).getMessageEnContent());
                    }
                }
            }
        }
        map.put("menuList", menuList);
        return map;
    }

    @RequestMapping(value = "changMenu.ajax", params = "f=BSYS.0104")
    @ResponseBody
    public String changMenu(MenuInfo mi) {
        int resultsize = menuDao.updateMenuInfo(mi);
        // Any positive row count gives "1"; zero, e.g. when no row matches the menu's key, gives
        // "0".
        if (resultsize > 0) {
            return "1";
        } else {
            return "0";
        }
    }

    private String getSysData() {
        List<HashMap<String, Object>> result = subSystemService.getSubSysInfos();
        HashMap<String, Object> m = new HashMap<>();
        String language = LoginManager.getLogin().getLocaleLanguage();
        // indexOf matches "en" anywhere in the locale string, so "en_US" selects the English
        // label.
        if (StringUtil.isNotBlank(language) && language.indexOf("en") > -1) {
            m.put("ssName", "All System");
        } else {
            m.put("ssName", "所有系统");
        }
        m.put("ssId", "");
        // The entry with an empty ssId is inserted at index 0 so it is first in the JSON array.
        result.add(0, m);
        return StringUtil.jsonFromObject(result);
    }
}
