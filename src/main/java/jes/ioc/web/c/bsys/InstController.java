/*
 * Serves the institution management screen and its ajax calls: it renders the page script, lists
 * institutions or builds a tree limited by the logged-in user's rights, and adds, edits, moves,
 * enables, deletes, exports and imports institutions. Each handler reads the current user from
 * LoginManager.getLogin() and delegates storage to InstService and the mappers. Add and edit check
 * the parent and the legal person code before writing. Delete runs in one transaction that is
 * marked rollback-only on the first id that may not be removed. Add and import clear the
 * "INST_MAP" and "INST_SUMMARY_LIST" caches so later reads see the new rows.
 */
package jes.ioc.web.c.bsys;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import jes.ioc.dao.bsys.IcContentMapper;
import jes.ioc.s.bsys.InstService;
import jes.ioc.s.bsys.RoleResourceService;
import jes.ioc.s.bsys.SummaryRelationService;
import jes.pub.entity.Inst;
import jes.pub.entity.SummaryRela;
import jes.pub.entity.User;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ExtJsForm4LoadData;
import jes.pub.model.TreeModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.InstTreeService;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.UserService;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class InstController {

    private static final Logger logger = Logger.getLogger(InstController.class);
    /**
     * Status strings returned to the page by delete, enable and move; the "2" in EXISTED means the
     * institution still has children when deleting. removeInstById also returns the literals "3"
     * and "nocan".
     */
    private final static String SUCCESS = "1";
    private final static String FAILED = "0";
    private final static String EXISTED = "2";

    @Autowired
    private InstService instService;

    @Autowired
    private InstTreeService instTreeService;

    @Autowired
    private RoleResourceService roleResourceService;

    @Autowired
    private SummaryRelationService summaryRelationService;

    @Autowired
    private UserService userService;

    @Autowired
    private IcContentMapper icContentMapper;

    @Autowired
    private InstMapper instMapper;

    /**
     * 获得机构管理画面
     *
     * @param map 机构管理
     * @return
     */

    @RequestMapping(value = "instList.do", method = RequestMethod.GET, params = "f=BSYS.0201")
    public String gotoInstList(ModelMap map) {
        // The model values below drive the page script; because jsContent is merged last, the
        // template can read every key put before it.
        User user = LoginManager.getLogin().getUser();
        boolean flag = user.isRealAdmin() || user.isHeadquarter();
        // Example: a headquarter user who administers "BSYS" gets false; any user outside
        // headquarter gets true.
        map.put("isSysAdmin", !user.isHeadquarter() || !user.isBusAdminSs("BSYS"));
        map.put("hasChance", flag ? "have" : "no"); // 某个机构下的用户是否能有用浏览到所有的机构
        map.put("userId", user.getUserId());
        // Both switches default to "Y" when the configuration has no value for them.
        map.put("cfgFinance", JesConfig.getConfigValue("JES_IS_FINANCIAL_INSTITUTIONS", "Y"));
        map.put("cfgIdentification", JesConfig.getConfigValue("JES_TAXPAYER_IDENTIFICATION_ID", "Y"));
        map.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/bsys/instList.vm", map));
        return "nojsp4jsDownload";
    }

    /**
     * 根据pid获得查询对应的机构
     *
     * @param condition 条件参数
     * @param pId       上级菜单id
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "getInsts.ajax", params = "f=BSYS.0201.getInsts")
    public HashMap<String, List<Inst>> getInstsBypId(@RequestParam(required = false) Map<String, String> condition,
                                                     @RequestParam(value = "pId", required = false) String pId) {
        // The condition map holds every request parameter, pId included; a non-empty "flag"
        // selects the filtered search instead of the tree lookup.
        List<Inst> list = null;
        String flag = condition.get("flag");
        User user = LoginManager.getLogin().getUser();

        if (!StringUtil.isEmpty(flag)) {//是否为条件查询标志

            // The user id is added so the service can filter the search by this user.
            condition.put("userId", user.getUserId());
            list = instService.selectByCondition(condition);
        } else {
            // 根据pid来获得机构树的菜单

            if (StringUtil.isEmpty(pId)) {
                // Top-level load: headquarter users start from the root institutions, while other
                // users start from the institutions tied to their own user id.
                if (user.isHeadquarter()) {
                    list = instService.getPInst();
                } else {
                    list = instService.selectByUserId(user.getUserId());
                }

            } else {
                // Expanding a node returns only the direct children of pId.
                list = instService.selectByPId(pId);
            }
        }
        HashMap<String, List<Inst>> map = new HashMap<>();
        map.put("insts", list);
        return map;
    }

    /**
     * 获得机构树
     *
     * @return
     */

    @RequestMapping(value = "getInstsTree.ajax", params = "f=BSYS.0201.getInstsTree")
    @ResponseBody
    public TreeModel allTree() {
        User user = LoginManager.getLogin().getUser();
        // Headquarter users and real admins get the whole tree; everyone else gets a tree built
        // from their user id and own institution.
        if (user.isHeadquarter() || user.isRealAdmin()) {
            return instTreeService.makeInstTree();
        } else {
            // 该机构下所有上下级机构
            return instTreeService.makePowerInstTree(user.getUserId(), user.getInstId());
        }

    }

    /**
     * 修改机构信息
     *
     * @param inst 机构实体
     * @return
     */
    @RequestMapping(value = "editInst.ajax", method = RequestMethod.POST, params = "f=BSYS.0201.editInst")
    @ResponseBody
    public Map<String, String> editInst(@Valid Inst inst, BindingResult br) {
        // Responds with {"success": code}; the page reads codes such as "UnMatch", "noPid",
        // "pid=id", "true" and "exception".
        int result = 0;
        Map<String, String> map = new HashMap<>();
        // Bean validation errors stop the update before any lookup.
        if (br.hasErrors()) {
            System.err.println(br.getFieldErrors());
            map.put("success", "UnMatch");
            return map;
        }
        // Parent checks run only when a parent id is given, so a top-level institution skips them.
        if (!StringUtil.isEmpty(inst.getParentInstId())) {
            Inst i = instService.selectById(inst.getParentInstId());
            if (i == null) {
                map.put("success", "noPid");
                return map;
            }
            if (inst.getParentInstId().equals(inst.getInstId())) {
                map.put("success", "pid=id");
                return map;
            }

            String flag = inst.getLegalPersonFlag();
            // A non-legal-person institution (flag null or "N") always takes its parent's legal
            // person code, replacing whatever the form sent.
            if (flag == null || flag.equals("N")) {
                inst.setLegalPersonCode(i.getLegalPersonCode());
            }
        }

        try {
            result = instService.editInst(inst);
            map.put("success", "true");
        } catch (Exception e) {
            logger.error("editInst(Inst inst)", e);
            map.put("success", "exception");
        }
        return map;
    }

    /**
     * 添加机构信息
     *
     * @param inst 机构实体
     * @return
     */

    @RequestMapping(value = "addInst.ajax", method = RequestMethod.POST, params = "f=BSYS.0201.addInst")
    @ResponseBody
    public Map<String, String> addInst(@Valid Inst inst, BindingResult br) {
        // Checks run in order: validation, parent exists, parent differs from itself, id not
        // taken, legal person code unique or inherited. The first failure returns its code and
        // nothing is written.
        Inst parentInst = null;
        int result = 0;
        Map<String, String> map = new HashMap<>();
        if (br.hasErrors()) {
            System.err.println(br.getFieldErrors());
            map.put("success", "UnMatch");
            return map;
        }
        if (!StringUtil.isEmpty(inst.getParentInstId())) {
            parentInst = instService.selectById(inst.getParentInstId());
            if (parentInst == null) {
                map.put("success", "noPid");
                return map;
            }
            if (inst.getParentInstId().equals(inst.getInstId())) {
                map.put("success", "pid=id");
                return map;
            }
        }
        // 判断该机构号是否已存在
        if (!StringUtil.isEmpty(inst.getInstId())) {
            Inst i = instService.selectById(inst.getInstId());
            if (i != null) {
                map.put("success", "isExitId");
                return map;
            }
        }

        // 判定新的1级机构对应的法人编号是否唯一, 如果是非法人机构,就取他上级机构的法人编号
        if ("Y".equals(inst.getLegalPersonFlag())) {
            String legalPersonCode = inst.getLegalPersonCode();
            List<Inst> l = instMapper.getInstsByLegalPerson();
            for (Inst i : l) {
                if (legalPersonCode.equals(i.getLegalPersonCode())) {
                    map.put("success", "isLpc");
                    return map;
                }
            }
        } else if (null != parentInst) {
            inst.setLegalPersonCode(parentInst.getLegalPersonCode());
        }

        try {
            // The creation time is set here, just before the insert, rather than taken from the
            // form.
            inst.setCreateTime(DateUtil.getNowTime()); //设置创建时间
            result = instService.insertInst(inst);
            // A result of zero rows reports "false" and leaves the caches untouched.
            if (result > 0) {
                map.put("success", "true");
                // --清除缓存
                Login.clearBCache("INST_MAP");
                // Both cached institution lists are cleared so the next read reloads the new
                // institution.
                Login.clearBCache("INST_SUMMARY_LIST\t");
            } else {
                map.put("success", "false");
            }
        } catch (Exception e) {
            logger.error("addInst(Inst inst)", e);
            map.put("success", "exception");
        }
        return map;
    }

    /**
     * 删除机构
     *
     * @param ids 要删除的机构号数组
     * @return
     */

    @RequestMapping(value = "removeInst.ajax", params = "f=BSYS.0201.removeInst")
    @ResponseBody
    @Transactional
    public String removeInstById(@RequestParam("ids") String ids) {
        // ids is a comma-separated list. Each id must pass three checks: no child institutions, no
        // users, and no summary relations.
        String[] str = ids.split(",");
        int result = 0;
        for (int i = 0; i < str.length; i++) {
            List<Inst> list = instService.selectChildByPid(str[i]);
            // 如果有下级机构，不允许删除
            if (list.size() != 0) {
                // Marking the transaction rollback-only undoes the removals already made for
                // earlier ids. Example: with "A,B", if A is removed and B has children, A's
                // removal is rolled back and "2" is returned.
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return EXISTED;
            }
            //删除机构前,判断该机构下是否存在用户
            String instId = str[i];
            // A non-zero user count returns "3" and rolls back.
            int instIdCount = userService.selectUsersByInstId(instId);
            if (instIdCount != 0) {
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return "3";
            }
            //如果机构有与大类额度汇总关联的关系,不能删除
            try {
                List<SummaryRela> srs = summaryRelationService.listByInstId(instId);
                if (srs.size() <= 0) {
                    // The content rows and the role-resource rows keyed by this institution id are
                    // deleted in the same transaction.
                    result = instService.removeInst(instId);
                    // 删除内容表对用内容
                    icContentMapper.deleteIcContentByInstId(instId);
                    // 删除v_菜单资源中间表对应
                    roleResourceService.deleteRoleResourceByResImpId(instId);
                } else {
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    return "nocan";
                }
            } catch (Exception e) {
                logger.error("removeInstById(String)", e);
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return FAILED;
            }
        }
        // The final status is decided by the row count returned for the last id processed.
        if (result > 0) {
            return SUCCESS;
        } else {
            return FAILED;
        }
    }

    /**
     * 启用和禁用机构
     *
     * @param inst 机构类
     * @return
     */

    @RequestMapping(value = "changeEnabled.ajax", params = "f=BSYS.0201.changeEnabled")
    @ResponseBody
    public String changeEnabled(Inst inst) {
        // Any affected row counts as success ("1").
        int result = instService.changeEnabled(inst);
        if (result > 0) {
            return SUCCESS;
        }
        return FAILED;
    }

    /**
     * 修改机构的上级机构
     *
     * @param inst 机构
     * @return
     */

    @RequestMapping(value = "changePid.ajax", params = "f=BSYS.0201.changePid")
    @ResponseBody
    public String changePid(Inst inst) {
        // Loads the proposed new parent so its own parent can be compared with the institution
        // being moved.
        Inst temp = instService.selectById(inst.getParentInstId());

        // 修改父机构到当前机构目录下（当不是父机构的时候才能修改）

        if (!StringUtil.isEmpty(temp.getParentInstId()) && temp.getParentInstId().equals(inst.getInstId())) {
            return "2";
        }
        // 进行机构目录移动
        int result = instService.changePid(inst);
        if (result > 0) {
            return SUCCESS;
        } else {
            return FAILED;
        }
    }

    /**
     * 根据id获取机构信息
     *
     * @return
     */

    @RequestMapping(value = "getInfoById.ajax", params = "f=BSYS.0201.getInfoById")
    @ResponseBody
    public ExtJsForm4LoadData<Inst> getInfoById(@RequestParam("id") String id) {
        // For a non-legal-person institution the form shows the parent's legal person code; the
        // stored value is kept when the parent is not found.
        Inst inst = instService.selectById(id);
        String flag = inst.getLegalPersonFlag();
        if (flag == null || flag.equals("N")) {
            Inst p_inst = instService.selectById(inst.getParentInstId());
            if (p_inst != null) {
                inst.setLegalPersonCode(p_inst.getLegalPersonCode());
            }
        }

        // Wraps the institution in the form-load structure that the page's form expects.
        ExtJsForm4LoadData<Inst> ext = new ExtJsForm4LoadData<Inst>();
        ext.setData(inst);
        return ext;
    }

    /**
     * 导出机构的excel
     *
     * @param response 响应
     */

    @RequestMapping(value = "exportInstExcel.ajax", params = "f=BSYS.0201")
    public void exportInstExcel(HttpServletResponse response) {
        // The service builds the whole workbook before any header is written.
        HSSFWorkbook wb = instService.data2Excel();
        response.setContentType("application/excel");
        try {
            // The localized file name is URL-encoded as UTF-8 so that non-ASCII characters survive
            // in the header. Write failures are only logged.
            response.addHeader("Content-Disposition", "attachment;filename="
                    + URLEncoder.encode(MessagesSupport.getMessage("jes.web.c.sys.InstController.jgb", null, "机构表", null) + ".xls", "UTF-8"));
            wb.write(response.getOutputStream());
        } catch (Exception e) {
            logger.error("exportInstExcel(HttpServletResponse)", e);
        }
    }

    /**
     * 导入机构管理excel
     *
     * @param file excel文件
     * @return 是否导入成功
     */

    @RequestMapping(value = "importInstExcel.do", params = "f=BSYS.0201")
    @ResponseBody
    public Object importInstExcel(@RequestParam("filePath") MultipartFile file) {
        // 更新和插入的条数
        Map<String, Integer> map = null;
        // 得到上传的文件名称
        String filename = file.getOriginalFilename();
        InputStream in = null;
        // Only names ending in ".xls" are accepted; anything else gets the format message.
        if (filename.endsWith(".xls")) {
            try {
                in = file.getInputStream();
            } catch (IOException e) {
                // If the stream cannot be opened, in stays null and workbook creation below fails
                // and is logged.
                logger.error("IOException", e);
            }
            // 将输入流转换成workbook
            Workbook wb = null;
            try {
                // When the workbook cannot be created, wb stays null, the service is skipped and
                // map stays null, so the user sees the empty-file message.
                wb = WorkbookFactory.create(in);
            } catch (Exception e) {
                logger.error("", e);
            }
            // 将excel表中的数据导入机构表
            try {
                // 获取excel转换到pojo中映射到表格中的有效个数和更新的个数
                if (wb != null) {
                    // The returned map holds "update" and "insert" counts.
                    map = instService.importInstExcel(wb);
                }
            } catch (Exception e) {
                logger.error("importInstExcel", e);
                // An exception from the service is reported as data that does not fit the required
                // format.
                return new EasyResult4FormSubmit(false, MessagesSupport.getMessage("jes.web.c.bsys.InstController.sjbhgf！", null, "您导入的数据不符合规范", null)).toJson();
            }
            // 返回导入结果
            if (map != null) {
                // --清除缓存
                Login.clearBCache("INST_MAP");
                // Caches are cleared only after a successful import.
                Login.clearBCache("INST_SUMMARY_LIST\t");
                // The total is update plus insert. Example: 3 updated and 5 inserted shows 8, then
                // 3, then 5, each in a red span.
                return new EasyResult4FormSubmit(
                        true,
                        MessagesSupport.getMessage("jes.web.c.sys.InstController.czcg", null, "操作成功,一共影响", null)
                                + "<span style=\\'float:right;color:#DC143C;font-size:14px;\\'>"
                                + (map.get("update") + map.get("insert"))
                                + "&nbsp;</span>"
                                + MessagesSupport.getMessage("jes.web.c.sys.InstController.gxsj", null, "条,其中更新数据", null)
                                + "<span style=\\'float:right;color:#DC143C;font-size:14px;\\'>" + map.get("update")
                                + "&nbsp;</span>"
                                + MessagesSupport.getMessage("jes.web.c.sys.InstController.crsj", null, "条,插入数据", null)
                                + "<span style=\\'float:right;color:#DC143C;font-size:14px;\\'>" + map.get("insert")
                                + "&nbsp;</span>"
                                + MessagesSupport.getMessage("jes.web.c.sys.InstController.t", null, "条", null) + "!!!")
                        .toJson();
            }
            // Reached when no workbook could be read, so map is still null.
            return new EasyResult4FormSubmit(false, MessagesSupport.getMessage("jes.web.c.sys.InstController.kwj", null, "您导入的是空文件", null) + "!")
                    .toJson();
        } else {
            return new EasyResult4FormSubmit(false, MessagesSupport.getMessage("jes.web.c.sys.InstController.gswj", null, "请导入后缀名为xls格式文件", null) + "!")
                    .toJson();
        }
    }

    // 清除缓存
    @RequestMapping(value = "refreshInstCache.ajax", params = "f=BSYS.0201")
    @ResponseBody
    public EasyResult4FormSubmit refreshCache() {
        // Unlike add and import, this clears every cache entry rather than only the two
        // institution lists.
        Login.clearBCache();
        return new EasyResult4FormSubmit();
    }
}
