/*
 * Serves the user security admin page and its AJAX actions. The page is rendered from the userSafe
 * template with the current user id and the BSYS_FOUR_EYES setting, defaulting to "N". The paged
 * user query strips passwords from the rows it returns. Audit, enable, lock and delete changes are
 * passed to UserService, and its string result is returned unchanged.
 */
package jes.ioc.web.c.bsys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.UserService;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class UserSafeController {
    
    @Autowired
    private UserService userService;
    
    @RequestMapping(value = "userSafe.do", params = { "f=BSYS.0401" })
    public String viewPage(ModelMap map){
        // These values go into the model before the merge so the template can read them.
        map.put("currentUserId", LoginManager.getLogin().getUserId());
        map.put("isFourEyes",JesConfig.getConfigValue("BSYS_FOUR_EYES", "N"));
        map.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/bsys/userSafe.vm", map));
        return "nojsp4jsDownload";
    }
    
    /** 分页查询用户，结果中去除密码字段 */
    @RequestMapping(value = "getUserByCondition.ajax", params = { "f=BSYS.0401.query" })
    @ResponseBody
    public HashMap<String,Object> getUsersByCondition(@RequestParam("start") int start,
                                       @RequestParam("limit") int limit,
                                       @RequestParam Map<String, String> condition){
        // The condition map holds every request parameter, including start, limit and f, and is
        // passed to both the page query and the count.
        List<HashMap<String,String>> list = userService.queryUser(start, limit, condition);
        for(HashMap<String,String> hashMap:list){
            // The key must match "PASSWORD" exactly; the row is edited in place before it is
            // serialized.
            hashMap.remove("PASSWORD");
        }
        HashMap<String,Object> result = new HashMap<String,Object>();
        // The total is counted separately with the same condition, so the client pages against the
        // full match count rather than the size of this page.
        int count = userService.getCountByCondition(condition);
        result.put("users", list);
        result.put("total", count);
        return result;
    }
    
    @RequestMapping(value = "auditPass.ajax", params = { "f=BSYS.0401" })
    @ResponseBody
    public String auditPass(@RequestParam("userId") String userId,
                            @RequestParam("changeStatus") String changeStatus){
        // changeStatus is forwarded as given; the service decides what the audit does and what
        // text to return.
        return userService.auditPass(userId,changeStatus);
    }
    
    @RequestMapping(value = "auditNotPass.ajax", params = { "f=BSYS.0401" })
    @ResponseBody
    public String auditNotPass(@RequestParam("userId") String userId,
                            @RequestParam("changeStatus") String changeStatus){
        return userService.auditNotPass(userId,changeStatus);
    }
    /**启用/禁用用户状态*/
    @RequestMapping(value = "changeUserEnabled.ajax", params = { "f=BSYS.0401" })
    @ResponseBody
    public String changeUserEnabled(@RequestParam("userId") String userId,
                            @RequestParam("enabled") String enabled){
        return userService.changeUserEnabled(userId,enabled);
    }
    
    /**锁定解锁用户状态*/
    @RequestMapping(value = "changeUserLokced.ajax", params = { "f=BSYS.0401" })
    @ResponseBody
    public String changeUserLokced(@RequestParam("userId") String userId,
                            @RequestParam("isUserLocked") String isUserLocked){
        return userService.changeUserLocked(userId,isUserLocked);
    }
    /**删除/恢复用户状态*/
    @RequestMapping(value = "changeUserDelete.ajax", params = { "f=BSYS.0401" })
    @ResponseBody
    public String changeUserDelete(@RequestParam("userId") String userId,
                            @RequestParam("isDelete") String isDelete){
        return userService.changeUserDelete(userId,isDelete);
    }
}
