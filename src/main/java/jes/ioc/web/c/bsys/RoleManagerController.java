/*
 * Serves the role management screens over Spring MVC: it renders the page script, builds a tree of
 * subsystems and their roles, and handles role create, read, update and delete. It also lists and
 * edits the resource instances granted to a role, building one tab per resource registration from
 * Velocity templates and loading list or tree data through SysSpringJdbcDAO. The
 * BSYS_FOUR_EYES_SENIOR setting is read on each request and switches listing, lookup and saving to
 * the eyes variants, where a save adds rows through the eyes methods and writes change log
 * entries. AccessControlService.init is called after a direct save and by the refresh endpoint.
 */
package jes.ioc.web.c.bsys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import jes.ioc.dao.bsys.ResourceRegMapper;
import jes.ioc.entity.bsys.AuthRole;
import jes.ioc.entity.bsys.AuthRoleKey;
import jes.ioc.entity.bsys.ResourceReg;
import jes.ioc.entity.bsys.ResourceRegKey;
import jes.ioc.s.bsys.AuthRoleService;
import jes.ioc.s.bsys.ResourceService;
import jes.pub.entity.InternationalMsg;
import jes.pub.entity.RoleResource;
import jes.pub.entity.SubSystem;
import jes.pub.entity.User;
import jes.pub.model.CheckboxModel;
import jes.pub.model.ExtJsForm4LoadData;
import jes.pub.model.ResultMsg;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.SysSpringJdbcDAO;
import jes.subsystem.dao.SubSystemMapper;
import jes.subsystem.s.AccessControlService;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.EyesLogService;
import jes.subsystem.s.InternationalService;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.RoleMemberManagerService;
import jes.sys.model.ResourceTreeNodeModel;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.MapUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 角色管理Controller
 */
@Controller
public class RoleManagerController
{
    /**
     * Records caught exceptions in updateRole and saveRoleResMg.
     */
    private static final Logger logger = Logger.getLogger(RoleManagerController.class);
    
    public static final String TI_INST = "TI_INST	";
    
    /**
     * 子系统Mapper
     */
    @Autowired
    private SubSystemMapper subSystemMapper;
    
    /**
     * 资源Service
     */
    @Autowired
    private ResourceService resourceService;
    
    /**
     * 系统DAO
     */
    @Autowired
    private SysSpringJdbcDAO sysSpringJdbcDAO;
        
    /**
     * Source of resource registrations: getAll feeds the page radio data, getAllBySSID the
     * per-resource tabs, and selectByPrimaryKey the query text for instance lists and trees.
     */
    @Autowired
    private ResourceRegMapper resourceRegMapper;
    
    /**
     * Looks up, adds, updates and deletes roles, and lists all roles for the tree.
     */
    @Autowired
    private AuthRoleService authRoleService;
    
    @Autowired
    private ExcelExportService excelExportService;
    
    /**
     * Its init is called after a direct save in saveRoleResMg and by refreshCache.
     */
    @Autowired
    private AccessControlService accessControlService;
    
    /**
     * Used only by deleteRole, which removes a role's members by role ID alone.
     */
    @Autowired
    private RoleMemberManagerService roleMemberManagerService;
    
    /**
     * Writes the type 6 (add) and type 7 (remove) entries in the four-eyes save path.
     */
    @Autowired
    private EyesLogService eyesLogService;
    
    /**
     * Supplies the BSYS SUB_SYSTEM translations and the per-subsystem MENU_INFO translations.
     */
    @Autowired
    private InternationalService internationalService;
    
    /**
     * Puts the registration JSON and the four-eyes flag (default N) into the model before the
     * merge, so roleManager.vm can read both from mm. The merged script is then stored in the same
     * model under jsContent, and the view name nojsp4jsDownload is returned.
     */
    @RequestMapping(value = "roleManager.do", params = "f=BSYS.0301")
    public String viewRoleManagerPage(ModelMap mm)
    {
        mm.put("rData", getRadioData());
        mm.put("fourEyesSenior", JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N"));
        mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/bsys/roleManager.vm", mm));
        return "nojsp4jsDownload";
    }
    
    /**
     * Exports the role-resource join for one subsystem through ExcelExportService. Column aliases
     * come from message keys with Chinese defaults. The file name is today's date, an underscore
     * and the localized title.
     */
    @ResponseBody
    @RequestMapping(value = "exportExcel.do", params = "f=BSYS.0301")
    public void printExcel(@RequestParam("ssId")
    String ssId, HttpServletResponse response)
    {
        // 只按已登记的子系统ID导出
        String ssIdCondition = "1=0";
        // The request ssId is used only after it matches a registered subsystem, ignoring case.
        // With a null or unknown ssId the condition stays 1=0, so the query returns no rows and
        // the export is empty.
        if (ssId != null)
        {
            for (SubSystem ss : subSystemMapper.selectAllSubSystem())
            {
                if (ss.getSsId() != null && ss.getSsId().equalsIgnoreCase(ssId))
                {
                    // The registered ID goes into the SQL, not the request value, and each single
                    // quote is doubled so the value stays inside the literal. For example, a
                    // request of ab that matches registered AB gives m.ss_id='AB'.
                    ssIdCondition = "m.ss_id='" + ss.getSsId().replace("'", "''") + "'";
                    break;
                }
            }
        }
        // Joins role-resource rows to the subsystem, to the role (matched on both role ID and
        // subsystem ID) and to the resource registration. distinct drops duplicate rows.
        String sql="select distinct m.ss_id as "+MessagesSupport.getMessage("jes.web.c.sys.RoleManagerController.zxt", null, "子系统", null)
        			+", ss.ss_name as "+MessagesSupport.getMessage("jes.web.c.sys.RoleManagerController.zxtmc", null, "子系统名称", null)
        			+", m.role_id as "+MessagesSupport.getMessage("jes.web.c.sys.RoleManagerController.js", null, "角色ID", null)
        			+",r.role_name as "+MessagesSupport.getMessage("jes.web.c.sys.RoleManagerController.jsmc", null, "角色名称", null)
        			+",res.resource_name as "+MessagesSupport.getMessage("jes.web.c.sys.RoleManagerController.zymc", null, "资源名称", null) 
        			+", m.res_imp_name as "+MessagesSupport.getMessage("jes.web.c.sys.RoleManagerController.zysl", null, "资源实例", null)
        			+" from jes_role_resource m inner join jes_sub_system ss on m.ss_id = ss.ss_id inner join jes_auth_role  r on m.role_id = r.role_id and m.ss_id=r.ss_id inner join jes_resource_reg res on res.ss_id = m.ss_id and res.resource_id = m.res_id where "
                + ssIdCondition;
        String fileName = new StringBuffer().append(DateUtil.getToday()+"_"+MessagesSupport.getMessage("jes.web.c.sys.RoleManagerController.jszygl", null, "角色资源管理 ", null)).toString();
        excelExportService.export(sql, response, fileName);
    }
    
    /**
     * 获取角色资源注册列表
     * 
     * @param roleId 角色ID
     * @param ssId 子系统ID
     * @param resType 资源注册类型ID 在页面上这个类型可能是空，如果为空，则查询所有类型
     * @param start 分页起始行
     * @param limit 分页显示记录数
     * @return 角色资源注册列表
     */
    @ResponseBody
    @RequestMapping(value = "getResource.ajax", params =
    { "roleId", "ssId", "start", "limit", "resType" })
    public Map<String, Object> getResource(@RequestParam("roleId")
    String roleId, @RequestParam("ssId")
    String ssId, @RequestParam("resType")
    String resType, @RequestParam("start")
    int start, @RequestParam("limit")
    int limit)
    {
        // 启用四眼原则
        if ("Y".equals(JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N")))
        {
            // In four-eyes mode the parameters go into a condition map whose keys name a column
            // and an operator, such as f.m.ROLE_ID:eq. resType is passed as the RES_ID filter, and
            // the eyes paging and count queries are used.
            Map<String, Object> result = new HashMap<String, Object>();
            Map<String, String> conditionMap = MapUtil.mapAnyString(new String[]{"f.m.ROLE_ID:eq",roleId,"f.m.SS_ID:eq",ssId,"f.m.RES_ID:eq",resType});
            List<Map<String, Object>> resourceList =  sysSpringJdbcDAO.getRoleResourcePagingEyes(start, limit, conditionMap);
            int count = sysSpringJdbcDAO.getRoleResourceCountEyes(conditionMap);
            updateResourceList(ssId, resourceList);
            result.put("resourceList", resourceList);
            result.put("total", count);
            return result;
        }
        // 非四眼原则交易
        Map<String, Object> result = new HashMap<String, Object>();
        List<Map<String, Object>> resourceList = null;
        Long count = null;
        // Without four-eyes, a non-empty resType filters by role, subsystem and type. Failing
        // that, a role and a subsystem that are both present give a per-role page. Failing both,
        // every role resource is paged.
        if (!StringUtil.isEmpty(resType))
        {
            resourceList =
                sysSpringJdbcDAO.getRoleResource4Extjs(roleId, ssId, resType, start, limit);
            count = sysSpringJdbcDAO.getRoleResource4ExtjsCount(roleId, ssId, resType);
        }
        else if (!StringUtil.isEmpty(roleId) && !StringUtil.isEmpty(ssId))
        {
            resourceList = sysSpringJdbcDAO.getRoleResourcePaging(roleId, ssId, start, limit);
            count = sysSpringJdbcDAO.getRoleResource4ExtjsCount(roleId, ssId);
        }
        else
        {
            // No count query runs on this branch, so total is put as null.
            resourceList = sysSpringJdbcDAO.getRoleResourcePaging(start, limit);
        }
        // ssId may be blank here; updateResourceList then leaves the rows unchanged.
        updateResourceList(ssId, resourceList);
        result.put("resourceList", resourceList);
        result.put("total", count);
        return result;
    }
    
    /**
     * 更新资源列表数据
     * @param ssId
     * @param resourceList
     */
    private void updateResourceList(String ssId, List<Map<String, Object>> resourceList){
        //为英文版时替换子系统名称
        if(!StringUtil.isBlank(ssId) && LoginManager.getLogin().isEnLanguage()){
            // Runs only when a subsystem is given and the login language is English. All rows of
            // one request share ssId, so every row's SS_NAME is overwritten with that subsystem's
            // English text.
            Map<String, InternationalMsg> internationalMap = internationalService.getInternationalMap("BSYS",
                "SUB_SYSTEM");
            // When the map has no entry for ssId, the rows keep the names the query returned.
            if(!internationalMap.containsKey(ssId)){
                return;
            }
            String ssEnName = internationalMap.get(ssId).getMessageEnContent();
            for (Map<String, Object> resource : resourceList)
            {
                resource.put("SS_NAME", ssEnName);
            }
        }
    }
    
    /**
     * 获取所有树的数据
     * 
     * @return 返回的内容
     */
    @ResponseBody
    @RequestMapping(value = "getRoleTree.ajax", params = "f=BSYS.0301.getRoleTree")
    public TreeModel allTree()
    {
        // Builds a two-level tree. Subsystem nodes are added in a first pass, then role nodes in a
        // second pass, each role using its ssId as its parent ID.
        User user = LoginManager.getLogin().getUser();
        List<SubSystem> sslist = subSystemMapper.selectAllSubSystem();
        List<AuthRole> arlist = authRoleService.allRoles();
        TreeModel result = new TreeModel();
        String language = LoginManager.getLogin().getLocaleLanguage();
        for (SubSystem ss : sslist)
        {
            // A subsystem is shown only to a real admin or to a business or technical admin of
            // that subsystem, and never when it is a group.
            if ((user.isRealAdmin() || user.isBusAdminSs(ss.getSsId()) || user.isTechAdmin(ss.getSsId())) && !ss.isGroup())
            {
                TreeNodeModel node = new TreeNodeModel();
                // Any locale language containing en shows the subsystem ID instead of its name.
                // For example, en_US shows the ID and zh_CN shows the name.
                if(StringUtil.isNotBlank(language) && language.indexOf("en")>-1){
                    node.setText(ss.getSsId());
                }else {
                    node.setText(ss.getSsName());
                }
                node.setId(ss.getSsId());
                node.setIconCls("icon-" + ss.getSsIcon());
                result.addNode(node, null);
            }
        }
        for (AuthRole ar : arlist)
        {
            // Roles flagged Y for headquarters are skipped for users outside headquarters. Roles
            // are not checked against the subsystem filter above.
            if(!user.isHeadquarter() && ar.getHeadquartersFlag().equals("Y")){
                continue;
            }
            TreeNodeModel childNode = new TreeNodeModel();
            childNode.setId(ar.getRoleId());
            childNode.setText(StringUtil.idNameText(ar.getRoleId(),ar.getRoleName()));
            childNode.setIconCls("role-icon");
            String parentId = ar.getSsId();
            result.addNode(childNode, parentId);
        }
        return result;
    }


    
    /**
     * 新增角色
     * @param authRole
     * @return
     */
    
    @RequestMapping(value = "addRole.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String,String> addRole(@Valid AuthRole authRole)
    {
        Map<String,String> map = new HashMap<String,String>(); 
        // The service is asked for roles that match the submitted ID and name. Any match returns
        // success false and adds nothing; only an empty result inserts the role.
        List<AuthRole> a = authRoleService.selectAuthRoleByRoleId(authRole.getRoleId(),authRole.getRoleName());

        if (a.size() == 0)
        {
            authRoleService.addRole(authRole);
            map.put("success", "true"); 
        }
        else{
            map.put("success", "false"); 
        }
       return map;
    }
    
    /**
     * 获取角色信息
     * @param ssId
     * @param roleId
     * @return
     */
    @RequestMapping("getRole.ajax")
    @ResponseBody
    public ExtJsForm4LoadData getRole(@RequestParam("ssId")String ssId,@RequestParam("roleId")String roleId)
    {
        // Wraps the role found by role ID and subsystem ID in the form-load wrapper. If the lookup
        // returns null, the wrapper carries null data.
        AuthRole a = authRoleService.selectAuthRole(getKey(roleId,ssId));
        ExtJsForm4LoadData<AuthRole> ext = new ExtJsForm4LoadData();
        ext.setData(a);
        return ext;
    }
    
    /**
     * 修改角色
     * @param authRole
     * @return
     */
    @RequestMapping(value = "updateRole.ajax", method = RequestMethod.POST)
    @ResponseBody
    public Map<String,String> updateRole(@Valid AuthRole authRole)
    {
        Map<String,String> map = new HashMap<String,String>(); 
        // The update runs only if a role with this key (role ID and subsystem ID) exists. When
        // none exists, the returned map is empty and has no success key.
        AuthRole a = authRoleService.selectAuthRole(getKey(authRole));
        if(a != null)
        {
            try {
                authRoleService.updateRole(authRole);
                map.put("success", "true");
            } catch (Exception e) {
                map.put("success", "false");
                logger.error("updateRole(Valid AuthRole authRole)", e);
                return map;
            } 
        }
        
        return map;
    }
    
    /**
     * 构造角色主键
     * @param authRole
     * @return
     */
    private AuthRoleKey getKey(AuthRole authRole)
    {
        // Copies only the two key fields; every other AuthRole field is ignored.
        AuthRoleKey key = new AuthRoleKey();
        key.setRoleId(authRole.getRoleId());
        key.setSsId(authRole.getSsId());
        return key;
    }
    
    /**
     * 构造角色主键
     * @param roleId
     * @param ssId
     * @return
     */
    private AuthRoleKey getKey(String roleId, String ssId)
    {
        AuthRoleKey key = new AuthRoleKey();
        key.setRoleId(roleId);
        key.setSsId(ssId);
        return key;
    }
    
    
    /**
     * 删除角色及其资源和成员
     * @param roleId
     * @param ssId
     * @return
     */
    @RequestMapping(value = "deleteRole.ajax",  method = RequestMethod.POST)
    @ResponseBody
    public String deleteRole(@RequestParam("roleId")String roleId, @RequestParam("ssId")String ssId)
    {
        // When the role is not found, nothing is deleted but success is still returned. Otherwise
        // the role, its resources in this subsystem and its members are removed in that order.
        // Members are removed by role ID alone, without the subsystem.
        AuthRole r = authRoleService.selectAuthRole(getKey(roleId,ssId));
        if (r != null){
            authRoleService.deleteRole(getKey(roleId,ssId)); 
            resourceService.deleteResByRole(roleId, ssId);
            roleMemberManagerService.deleteRoleMember(roleId);
        }
        return "success";
    }
    
    /**
     * 获取radio相应内容
     * @return
     */
    public String getRadioData(){
        // Flattens every resource registration to resourceId, resourceName and ssId and returns
        // the list as JSON for the page template. The LinkedList keeps the order in which getAll
        // returns them.
        List<HashMap<String, Object>> result = new LinkedList<HashMap<String, Object>>(); 
        List<ResourceReg> list = resourceRegMapper.getAll();
        HashMap<String, Object> m = null;
        for(ResourceReg rr:list){
            m = new HashMap<String, Object>();
            m.put("resourceId", rr.getResourceId());
            m.put("resourceName", rr.getResourceName());
            m.put("ssId", rr.getSsId());
            result.add(m);
        }
        return StringUtil.jsonFromObject(result);
    }
    
    /**
     * 这是供角色属性中获取相关子系统的
     * @param ssId 子系统ID
     * @return 返回的内容
     */
    @RequestMapping(value = "getResourceBySSID.ajax", params = "f=BSYS.0301.getResourceBySSID")
    @ResponseBody
    public List<HashMap<String, Object>> getResourceBySSID(@RequestParam("ssId")
    String ssId,@RequestParam("roleId")
    String roleId)
    {
        //子系统资源
        List<ResourceReg> subList = resourceRegMapper.getAllBySSID(ssId);
        // Builds one tab descriptor per registration of the subsystem. Each has a title, and list
        // or tree view types also get items holding merged template text. A registration with any
        // other view type gets a tab with only a title.
        List<HashMap<String, Object>> tabPanelItems = new ArrayList<HashMap<String,Object>>();
        for(ResourceReg resourceReg:subList){
            HashMap<String, Object> treeOrGridPanel = new HashMap<String,Object>();
            String key = "jesa.src.jes.ioc.web.c.boot.RoleManagerController."+resourceReg.getResourceId();
            // The name is replaced by a localized message keyed by resource ID, falling back to
            // the registered name. The replaced name is then used for the title and the templates.
            resourceReg.setResourceName(MessagesSupport.getMessage(key, null, resourceReg.getResourceName(), null));
            treeOrGridPanel.put("title", resourceReg.getResourceName());
            String viewType = resourceReg.getResourceViewType();
            if("list".equals(viewType)){
                // A list with get type text reads its options from resourceGetValue as id:label
                // pairs separated by semicolons. Any other get type is rendered with
                // resourceDbGrid.vm and the subsystem, resource and role IDs.
                if("text".equals(resourceReg.getResourceGetType())){
                    String resourceGetValue = resourceReg.getResourceGetValue();
                    String[] value = resourceGetValue.split(";");
                    
                    List<CheckboxModel> checkboxList = new ArrayList<CheckboxModel>();
                    for(int i=0;i<value.length;i++){
                        CheckboxModel cb = new CheckboxModel();
                        // Splits at the first colon, so 01:Active gives item ID 01 and label
                        // Active, and the label may hold further colons. Each pair needs a colon:
                        // without one, index is -1 and substring(0, -1) throws.
                        int index = value[i].indexOf(":");
                        cb.setBoxLabel(value[i].substring(index+1, value[i].length()));
                        cb.setItemId(value[i].substring(0, index));
                        cb.setLabelAlign("right");
                        
                        RoleResource rr = new RoleResource();
                        rr.setResId(resourceReg.getResourceId());
                        rr.setRoleId(roleId);
                        rr.setSsId(ssId);
                        rr.setResImpId(value[i].substring(0, index));
                        
                        // The stored role resource for this item ID is looked up with the eyes or
                        // the plain method, depending on the four-eyes flag.
                        RoleResource temp = null;
                        //开启四眼原则
                        if("Y".equals(JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N"))){
                            temp = resourceService.selectResourceEyes(rr);
                        }else{
                            temp = resourceService.selectResource(rr);
                        }
                        
                        boolean checked = false;
                        // A checkbox is ticked, with input value Y, only when a stored row exists
                        // for this item ID and its stored name equals the label exactly. A changed
                        // label leaves the item unticked.
                        if(temp != null && temp.getResImpName().equals(value[i].substring(index+1, value[i].length()))){
                            checked = true;
                            cb.setInputValue("Y");
                        }
                        cb.setChecked(checked);
                        checkboxList.add(cb);
                    }
                    // The checkbox list is serialized to JSON and merged into resourceText.vm
                    // together with the name and resId.
                    treeOrGridPanel.put(
                            "items",
                            TextTemplateUtil.mergingByClassPath("vm/bsys/resourceText.vm",
                                    new EasyMap().putValue("name", resourceReg.getResourceName()).putValue("resId", resourceReg.getResourceId())
                                    .putValue("items",StringUtil.jsonFromObject(checkboxList)))
                                    );
                }else{
                    treeOrGridPanel.put(
                            "items",
                            TextTemplateUtil.mergingByClassPath("vm/bsys/resourceDbGrid.vm",
                                    new EasyMap().putValue("ssId", ssId).putValue("resId", resourceReg.getResourceId())
                                    .putValue("roleId", roleId).putValue("name", resourceReg.getResourceName()))
                                    );
                }
            }else if("tree".equals(viewType)){
                // Tree resources merge resourceDbTree.vm with the subsystem, resource and role
                // IDs.
                treeOrGridPanel.put(
                        "items",
                        TextTemplateUtil.mergingByClassPath("vm/bsys/resourceDbTree.vm",
                                new EasyMap().putValue("ssId", ssId).putValue("resId", resourceReg.getResourceId())
                                .putValue("roleId", roleId))
                                );
            }
            tabPanelItems.add(treeOrGridPanel);
        }
        
        
        return tabPanelItems;
    }
    
    /**
     * 获取资源实例数据
     * @param ssId 子系统ID
     * @param resId 资源ID
     * @param roleId 角色ID
     * @return List 资源实例列表详细信息
     */
    @RequestMapping(value = "getResourceImpList.ajax", params = "f=BSYS.0301.getResourceImpList")
    @ResponseBody
    public List<HashMap<String, String>> getResourceImpList(@RequestParam("ssId")String ssId, @RequestParam("resId")String resId, @RequestParam("roleId")String roleId){
        // The registration's resourceGetValue serves as the query text and is passed to the DAO
        // with the three IDs. If the registration is not found, rr is null and reading the value
        // throws.
        ResourceReg rr = resourceRegMapper.selectByPrimaryKey(new ResourceRegKey(resId,ssId));
        String sql = rr.getResourceGetValue();
        return sysSpringJdbcDAO.getResImpList(sql, ssId, resId, roleId);
    }
    
    /**
     * 获取树信息
     * @param ssId
     * @param resId
     * @param roleId
     * @return
     */
    @RequestMapping(value = "getResourceImpTree.ajax", params = "f=BSYS.0301.getResourceImpTree")
    @ResponseBody
    public TreeModel getResourceImpTree(@RequestParam("ssId")String ssId, @RequestParam("resId")String resId, @RequestParam("roleId")String roleId){
        TreeModel result = new TreeModel();
        ResourceReg rr = resourceRegMapper.selectByPrimaryKey(new ResourceRegKey(resId,ssId));
        String sql = rr.getResourceGetValue();
        // Each returned row supplies res_imp_id, res_imp_name, parent_id and selected. A selected
        // value of Y ticks the node.
        List<HashMap<String, String>> resList = sysSpringJdbcDAO.getResImpTree(sql, ssId, resId, roleId);
        
        
        // For the MENU resource the display name comes from the subsystem's MENU_INFO
        // translations, in English or Chinese depending on the login. It falls back to
        // res_imp_name when the menu ID has no entry. Other resources always show res_imp_name.
        Boolean isMenu = "MENU".equals(resId);
        Boolean isEnLanguage = LoginManager.getLogin().isEnLanguage();
        for(HashMap<String, String> hm:resList){
            ResourceTreeNodeModel node = new ResourceTreeNodeModel();
            boolean checked = false;
            if("Y".equals(hm.get("selected")))
                checked = true;
            node.setChecked(checked);
            // 国际化菜单注册信息
            if(isMenu){
                Map<String, InternationalMsg> internationalMap =  new HashMap<String,InternationalMsg>();
                if(isMenu){
                    // The translation map is fetched again for each row of the MENU resource.
                    internationalMap = internationalService.getInternationalMap(ssId,"MENU_INFO");
                }
                String menueKey = hm.get("res_imp_id");
                if(internationalMap.containsKey(menueKey)){
                    InternationalMsg internationalMsg = internationalMap.get(menueKey);
                    String name = "";
                    if(isEnLanguage){
                        name = internationalMsg.getMessageEnContent();
                    }else{
                        name = internationalMsg.getMessageZhContent();
                    }
                    node.setText(name);
                    node.setResImpName(name);
                }else{
                    node.setText(hm.get("res_imp_name"));
                    node.setResImpName(hm.get("res_imp_name"));
                }
            }else{
                node.setText(hm.get("res_imp_name"));
                node.setResImpName(hm.get("res_imp_name"));
            }
            node.setId(hm.get("res_imp_id"));
            node.setResImpId(hm.get("res_imp_id"));
            // Each node is attached under its parent_id in the order the DAO returns the rows.
            String parentId = hm.get("parent_id");
            result.addNode(node, parentId);
        }
        return result;
    }
    
    /**
     * 根据角色资源ID删除角色资源
     * @param roleId 角色ID
     * @param resId 资源ID
     * @param ssId 子系统ID
     */
    @RequestMapping(value = "deleteResByRoleResId.ajax", params = "f=BSYS.0301.deleteResByRoleResId")
    @ResponseBody
    public void deleteResByRoleResId(@RequestParam("roleId")String roleId, @RequestParam("resId")String resId, @RequestParam("ssId")String ssId){
        // Calls the same plain delete that a direct save uses to clear a resource, whatever the
        // four-eyes setting.
        resourceService.deleteResByRoleResId(roleId,resId,ssId);
    }
    
    /**
     * 提交保存角色资源关系
     * @param roleResourceArr 角色资源关系数组
     * @return 返回的内容
     */
    @RequestMapping(value = "saveRoleResMg.ajax", params = "f=BSYS.0301.saveRoleResMg")
    @ResponseBody
    public ResultMsg saveRoleResMg(@RequestBody List<Map<String,Object>> roleResourceArr){
    	// Each element carries roleId, resId, ssId and resImps, a list of maps holding id and
    	// name, and covers one resource of the role. Any exception, such as a failed cast or an
    	// empty body in four-eyes mode, is logged and returned as a failed ResultMsg with its
    	// message.
    	try {
    		//开启四眼原则
            if("Y".equals(JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N"))){
            	// Four-eyes mode takes the role and subsystem from the first element only, to look
            	// up the role name for the log text. An empty list throws here.
            	String roleId = (String)roleResourceArr.get(0).get("roleId");
            	String ssId = (String)roleResourceArr.get(0).get("ssId");
            	AuthRole role = authRoleService.selectAuthRole(new AuthRoleKey(roleId,ssId));
                for(Map<String,Object> m:roleResourceArr){
                    RoleResource rr = new RoleResource();
                    rr.setRoleId((String)m.get("roleId"));
                    rr.setResId((String)m.get("resId"));
                    rr.setSsId((String)m.get("ssId"));
                    ResourceReg reg =resourceRegMapper.selectByPrimaryKey(new ResourceRegKey((String)m.get("resId"),(String)m.get("ssId")));
                    
                    List<Map<String,String>> resImps = (List<Map<String,String>>)m.get("resImps");
                    List<String> resImpsStr = new ArrayList<String>();
                    //当前已有角色资源
                    List<RoleResource> dbRRs = resourceService.selectResByRoleResIdEyes(rr.getRoleId(),rr.getResId(),rr.getSsId());
                    for(Map<String,String> ms:resImps){
                        // One RoleResource object is reused for every instance. contains uses
                        // RoleResource.equals, so a submitted item counts as existing when it
                        // equals a stored row.
                        rr.setResImpId(ms.get("id"));
                        rr.setResImpName(ms.get("name"));
                        resImpsStr.add(ms.get("id"));
                        //已有的资源不做操作
                        if(!dbRRs.contains(rr)){
                            // A new instance is added through the eyes method and logged as type
                            // 6, with the four key IDs and a readable message.
                            resourceService.addResourceEyes(rr);
                            eyesLogService.eyesLogAdd("6",
                                MapUtil.mapAnyString(new String[]{
                                            "SS_ID",
                                            rr.getSsId(),
                                            "ROLE_ID",
                                            rr.getRoleId(),
                                            "RES_ID",
                                            rr.getResId(),
                                            "RES_IMP_ID",
                                            rr.getResImpId()}),
                                "为角色【"+rr.getRoleId()+"】【"+role.getRoleName()+ "】添加资源【"+reg.getResourceName()+"】【"
                                    +rr.getResImpName()+ "】", "BSYS");
                        }
                    }
                    // Stored instances whose ID is absent from the request are logged as type 7.
                    // This path makes no delete call and does not call accessControlService.init.
                    for(RoleResource dbRR : dbRRs){
                        if(!resImpsStr.contains(dbRR.getResImpId())){
                            eyesLogService.eyesLogAdd("7",
                                    MapUtil.mapAnyString(new String[]{
                                                "SS_ID",
                                                rr.getSsId(),
                                                "ROLE_ID",
                                                rr.getRoleId(),
                                                "RES_ID",
                                                rr.getResId(),
                                                "RES_IMP_ID",
                                                dbRR.getResImpId()}),
                                    "为角色【"+rr.getRoleId()+"】【"+role.getRoleName()+"】删除资源【"+reg.getResourceName()+"】【"+dbRR.getResImpName()+"】", "BSYS");
                        }
                    }
                    
                }
                return ResultMsg.getSuccessOnly();
            }
            
        	// The direct path first deletes every instance of the resource, then adds each
        	// submitted one, so an empty resImps clears the resource. For example, stored 01 and
        	// 02 with 02 and 03 submitted ends with 02 and 03.
        	for(Map<String,Object> m:roleResourceArr){
        		RoleResource rr = new RoleResource();
        		rr.setRoleId((String)m.get("roleId"));
        		rr.setResId((String)m.get("resId"));
        		rr.setSsId((String)m.get("ssId"));
        		// 先删除角色资源中的角色 角色ID 资源ID
        		resourceService.deleteResByRoleResId((String)m.get("roleId"),(String)m.get("resId"),(String)m.get("ssId"));
        		List<Map<String,String>> resImps = (List<Map<String,String>>)m.get("resImps");
        		for(Map<String,String> ms:resImps){
        			rr.setResImpId(ms.get("id"));
        			rr.setResImpName(ms.get("name"));
        			resourceService.addResource(rr);
        		}
        	}
            // Called once after all elements are saved; if any step throws, this call is skipped.
            accessControlService.init();
		} catch (Exception e) {
			logger.warn("saveRoleResMg(List<Map<String,Object>>) - roleResourceArr=" + roleResourceArr, e);
			 return new ResultMsg(false, e.getMessage());
		}
        return ResultMsg.getSuccessOnly();
    }
    
    /**
     * 刷新角色缓存
     * 
     */
    @RequestMapping(value = "refreshRoleCache.ajax", params = "f=BSYS.0301")
    @ResponseBody
    public void refreshCache(){
        // Lets the page trigger the same init call that a direct save makes.
        accessControlService.init();
    }
    
    
}
