/*
 * Handles stored files for subsystems. File metadata rows go through FileExpandMapper and
 * FileManagerService, while file bytes are saved, streamed or zipped through SysSpringJdbcDAO.
 * Upload first checks that no record exists, then inserts the metadata row and saves the content.
 * Update requires an existing record, refreshes its length and timestamp, removes the old local
 * temp copy and saves the new content. Local cached copies live in a temp folder, and most
 * deletions there are checked against its canonical path first. Depending on the endpoint, replies
 * are JSON strings, plain status strings or maps.
 */
package jes.ioc.web.c.bsys;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import jes.ioc.s.bsys.FileManagerService;
import jes.pub.entity.FileExpand;
import jes.pub.entity.SubSystem;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.dao.SysSpringJdbcDAO;
import jes.subsystem.dao.FileExpandMapper;
import jes.subsystem.dao.SubSystemMapper;
import jes.subsystem.s.MessagesSupport;
import jes.utils.FileUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class FileManagerController {
	private static final Logger logger = Logger
			.getLogger(FileManagerController.class);
	@Autowired
	private FileManagerService fileManagerService;
	@Autowired
	private FileExpandMapper fileExpandMapper;
	@Autowired
	private SysSpringJdbcDAO sysSpringJdbcDAO;
	@Autowired
	private SubSystemMapper subSystemMapper;

	/**
	 * This is a temp folder under the user's home, written with backslash separators. Only
	 * deleteFileRecord uses it; the other local deletions go through FileUtil.TEMP_PATH_NAME.
	 */
	private static final String TEMP_PATH_NAME = System.getProperty("user.home")
			+ "\\jes-temp\\";

	/** 跳转到文件管理界面 */
	@RequestMapping(value = "fileManager.do", params = "f=BSYS.0105", method = RequestMethod.GET)
	public String gotoPage(ModelMap modelMap) {
		// Subsystems are reduced to ssId and ssName pairs and handed to the template as a JSON
		// string under subsystemNum.
		List<SubSystem> list = subSystemMapper.selectSubsystem();
		List<HashMap<String, Object>> result = new LinkedList<HashMap<String, Object>>();
		for (SubSystem sub : list) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ssId", sub.getSsId());
			map.put("ssName", sub.getSsName());
			result.add(map);
		}
		modelMap.put("subsystemNum", StringUtil.jsonFromObject(result));
		modelMap.put("jsContent",
				TextTemplateUtil.mergingByClassPath(
						"vm/bsys/fileManager.vm", modelMap));
		return "nojsp4jsDownload";
	}

	/** 分页获取文件数据 */
	@RequestMapping(value = "getFileInfo.ajax", params = "f=BSYS.0105.getFileInfo")
	@ResponseBody
	public Object getFileInfo(HttpServletRequest request,
			@RequestParam("start") int start, @RequestParam("limit") int limit,
			@RequestParam Map<String, String> reqMap) {
		String url = request.getRequestURL().toString();
		String fileBaseUrl = url.substring(0, url.indexOf("getFileInfo.ajax"))
				+ "jres";
		request.getServletPath();
		Map<String, Object> map = new HashMap<String, Object>();
		List<FileExpand> fileExpands = fileManagerService.getPageFileInfo(
				start, limit, reqMap);
		for (FileExpand fileExpand : fileExpands) {
			fileExpand.setAppSupportUrl(fileManagerService.getAppSupportUrl(
					fileBaseUrl, fileExpand));
		}
		// The total uses reqMap, which holds all request parameters including start and limit, so
		// the page and the count share one filter.
		int count = fileExpandMapper.countByMap(reqMap);
		map.put("datas", fileExpands);
		map.put("total", count);
		return map;
	}

	/** 上传文件 */
	@RequestMapping(value = "uploadFile.do", params = "f=BSYS.0150.uploadFile")
	@ResponseBody
	public Object uploadFile(FileExpand fileExpand,
			@RequestParam("upload_file") MultipartFile file) {
		EasyResult4FormSubmit r = null;
		// Upload proceeds only when checkFileExists finds no matching record; otherwise the reply
		// is a failure result.
		FileExpand f = fileManagerService.checkFileExists(fileExpand);
		if (f == null) {
			// The suffix is the text after the last dot of the uploaded name, so "report.v2.pdf"
			// gives "pdf". A blank name becomes tf_<ssId>_<fileKey>_tmp.pdf. A given name with no
			// dot after its first character, such as "report" or ".cfg", gets ".pdf" appended, but
			// only if the upload name had a dot.
			String[] getSuffix = file.getOriginalFilename().split("\\.");
			if (StringUtil.isBlank(fileExpand.getFileName())) {
				fileExpand.setFileName("tf_" + fileExpand.getSsId() + "_"
						+ fileExpand.getFileKey() + "_tmp."
						+ getSuffix[getSuffix.length - 1]);
			} else {
				if ((fileExpand.getFileName().indexOf('.') <= 0)
						&& getSuffix.length > 1) {
					fileExpand.setFileName(fileExpand.getFileName() + '.'
							+ getSuffix[getSuffix.length - 1]);
				}
			}
			// The file length and a yyyy-MM-dd HH:mm:ss timestamp of the current time are set
			// before the row is inserted.
			fileExpand.setFileLength(BigDecimal.valueOf(file.getSize()));
			System.setProperty("user.timezone", "GMT+8");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fileExpand.setLastModifyDate(df.format(new Date()));
			// The metadata row is inserted before the content is saved. An empty upload skips
			// saveFile, so r stays null.
			fileExpandMapper.insertNewFileRecord(fileExpand);
			int result = 0;
			if (!file.isEmpty()) {
				try {
					result = sysSpringJdbcDAO.saveFile(fileExpand.getSsId(),
							fileExpand.getFileKey(), file.getInputStream());
					// Here any saveFile result of zero or more counts as success, while updateFile
					// requires more than zero.
					if (result >= 0) {
						r = new EasyResult4FormSubmit(true);
					} else {
						r = new EasyResult4FormSubmit(false);
					}
				} catch (IOException e) {
					logger.warn("uploadFile(FileExpand, MultipartFile) - exception ignored", e);
					r = new EasyResult4FormSubmit(false);
				}
			}
		} else {
			r = new EasyResult4FormSubmit(false);
		}
		return StringUtil.jsonFromObject(r);
	}

	/** 根据文件关键字查询文件，更新文件 */
	@RequestMapping(value = "updateFile.do", params = "f=BSYS.0150.updateFile")
	@ResponseBody
	public String updateFile(@RequestParam("ssId") String ssId,
			@RequestParam("filePath") String filePath,
			@RequestParam("fileKey") String fileKey,
			@RequestParam("update_file") MultipartFile file) {
		Map<String, String> map = new HashMap<String, String>();
		FileExpand fileEntity = new FileExpand();
		fileEntity.setSsId(ssId);
		fileEntity.setFileKey(fileKey);
		fileEntity.setFilePath(filePath);
		// The update runs only when a record exists for ssId, fileKey and filePath. Otherwise an
		// empty map is serialized as the reply.
		FileExpand f = fileManagerService.checkFileExists(fileEntity);
		if (f != null) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fileEntity.setLastModifyDate(df.format(new Date()));
			fileEntity.setFileLength(BigDecimal.valueOf(file.getSize()));
			fileExpandMapper.updateFil(fileEntity);
			// 删除旧的临时文件
			File d = new File(FileUtil.getJesTempFileName(ssId, fileKey, true));
			// The old local copy is removed only when its canonical path lies inside the temp
			// folder, so a name resolving outside it deletes nothing.
			if (isInTempFolder(d) && d.exists())
				d.delete();
			int result = 0;
			if (!file.isEmpty()) {
				try {
					result = sysSpringJdbcDAO.saveFile(ssId, fileKey,
							file.getInputStream());
					// Success here needs saveFile to return more than zero. An IOException while
					// reading the upload is logged at debug level and reported as updateFalse.
					if (result > 0) {
						map.put("success", "updateOk");
					} else {
						map.put("success", "updateFalse");
					}
				} catch (IOException e) {
					logger.debug("updateFile(FileExpand, MultipartFile) - exception ignored", e);
					map.put("success", "updateFalse");
				}
			}
		}
		return StringUtil.jsonFromObject(map);
	}

	/**
	 * 根据键值删除该条记录以及本地临时文件
	 */
	@RequestMapping(value = "deleteFileRecord.ajax", params = "f=BSYS.0150.delete")
	@ResponseBody
	public String deleteFileRecord(@RequestParam("ssId") String ssId,
			@RequestParam("fileKey") String fileKey,
			@RequestParam("fileName") String fileName) {
		int result = 0;
		FileExpand f = fileExpandMapper.getFileImg(ssId, fileKey);
		// Nothing is deleted unless a metadata record exists for ssId and fileKey. In that case
		// the local copy named by fileName is removed before the record. When no record exists,
		// "eception" is returned.
		if (f != null) {
			// 只取文件名部分，防止路径穿越
			File file = new File(TEMP_PATH_NAME + new File(fileName).getName());
			if (file.exists()) {
				file.delete();
			}
			result = fileManagerService.deleteFileRecord(ssId, fileKey);
			if (result > 0) {
				return "deleteOk";
			} else {
				return "deleteFalse";
			}
		}
		return "eception";
	}

	/**
	 * 删除缓存文件
	 */
	@RequestMapping(value = "deleteCacheFile.ajax", params = "f=BSYS.0150.delete")
	@ResponseBody
	public String deleteCacheFile(@RequestParam("ssId") String ssId,
			@RequestParam("fileKey") String fileKey,
			@RequestParam("fileName") String fileName) {
		// The cache name comes from getJesTempFileName with false as its third argument, whereas
		// updateFile passes true. The reply is deleteOk whether or not a file was there.
		String cacheFileName = FileUtil.getJesTempFileName(ssId, fileKey, false);
		File filed = new File(FileUtil.TEMP_PATH_NAME + cacheFileName);
		if (isInTempFolder(filed) && filed.exists()) {
			filed.delete();
		}
		return "deleteOk";
	}

	/**
	 * Both paths are resolved canonically, so "..", "." and symbolic links are followed before
	 * comparing. The base gets a trailing separator, so /home/u/jes-temp2/x does not count as
	 * inside /home/u/jes-temp. Any IOException during resolution answers false.
	 */
	private static boolean isInTempFolder(File file) {
		try {
			String base = new File(FileUtil.TEMP_PATH_NAME).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/** 下载文件流 **/
	@RequestMapping(value = "downloadFile.ajax", params = "f=BSYS.0150.downloadFile")
	@ResponseBody
	public void downloadFile(HttpServletResponse response,
			@RequestParam("ssId") String ssId,
			@RequestParam("fileKey") String fileKey) throws IOException {
		try {
			// Any exception while streaming is caught, and only a fixed message is logged at info
			// level. The client then receives whatever was already written to the response.
			sysSpringJdbcDAO.downloadFileToZip(ssId, fileKey, response);
		} catch (Exception e) {
			if (logger.isInfoEnabled()) {
				logger.info("downloadFile(HttpServletResponse, String, String, String)");
			}
		}
	}

	@RequestMapping(value = { "getFile.html" })
	@ResponseBody
	public void getFile(HttpServletResponse response,
			@RequestParam("ssId") String ssId,
			@RequestParam("fileKey") String fileKey,
			@RequestParam(value = "fileType", required = false, defaultValue = "") String fileType) {
		// Each parameter is trimmed before use. fileType defaults to an empty string when it is
		// absent.
		this.sysSpringJdbcDAO.writeFile(ssId.trim(), fileKey.trim(),
				fileType.trim(), response);
	}

	/** 批量下载文件流 **/
	@RequestMapping(value = "bathDownload.ajax", params = "f=BSYS.0150.bathDownload")
	@ResponseBody
	public void bathDownload(HttpServletResponse response,
			@RequestParam("datas") String jsonData) throws IOException {
		// The datas parameter is URL-decoded as UTF-8 on top of the container's own parameter
		// decoding, then parsed by Jackson into FileExpand objects. The array is copied into a
		// list for fileToZip, which writes the archive to the response.
		jsonData = URLDecoder.decode(jsonData, "UTF-8");
		ObjectMapper mapper = new ObjectMapper();
		FileExpand[] datas = mapper
				.readValue(jsonData, FileExpand[].class);
		List<FileExpand> list = new ArrayList<FileExpand>();
		for (FileExpand fileExpand : datas) {
			list.add(fileExpand);
		}
		fileManagerService.fileToZip(list, response);
	}

	/** 编辑文件信息 */
	@RequestMapping(value = "editInfo.ajax", params = "f=BSYS.0150.editInfo")
	@ResponseBody
	public Map<String, Object> editInfo(
			@Valid FileExpand fileExpand) {
		Map<String, Object> result = new HashMap<String, Object>();
		FileExpand fe = new FileExpand();
		fe.setSsId(fileExpand.getSsId());
		fe.setFileKey(fileExpand.getFileKey());
		// Only ssId and fileKey form the lookup key. If no record matches, the reply is an empty
		// map.
		FileExpand f = fileExpandMapper.selectByPrimaryKey(fe);
		int i = 0;
		if (f != null) {
			f.setFilePath(fileExpand.getFilePath());
			f.setFileDesc(fileExpand.getFileDesc());
			// A new name with no dot after its first character keeps the stored extension, so
			// stored "a.txt" and new "b" give "b.txt". If the stored name has no dot, the name is
			// left unchanged. A new name containing such a dot replaces the stored one as given.
			if (fileExpand.getFileName().indexOf('.') <= 0) {
				String[] suffix = f.getFileName().split("\\.");
				if (suffix.length > 1) {
					f.setFileName(fileExpand.getFileName() + '.'
							+ suffix[suffix.length - 1]);
				}
			} else {
				f.setFileName(fileExpand.getFileName());
			}
			i = fileExpandMapper.updateByPrimaryKeySelective(f);
			if (i > 0) {
				result.put("success", "true");
			} else {
				result.put("success", "false");
			}
		}
		return result;
	}

	/** 删除临时缓存文件夹中文件 **/
	@ResponseBody
	@RequestMapping(value = "deleteTempFile.ajax", params = "f=BSYS.0150.deleteTempFile")
	public EasyResult4FormSubmit deleteTempFile(@RequestParam(value = "isDel", defaultValue = "false",required = false)boolean isDel){
		String path = FileUtil.TEMP_PATH_NAME;
		File file = new File(path);
		// list() returns null when the temp path does not exist or is not a directory. That case
		// is reported as success without walking the folder.
		if(null == file.list()){
			return new EasyResult4FormSubmit(true,MessagesSupport.getMessage("jes.web.c.sys.FileManagerController.sccg", null, "删除成功", null));
		}
		return deleteDir(file,isDel);
	}
	
	private EasyResult4FormSubmit deleteDir(File dir,boolean isDel){
		String tempPath = FileUtil.TEMP_PATH_NAME + "httl";
		// The httl subfolder of the temp folder is skipped, and reported as deleted, unless isDel
		// is true.
		if (!isDel && tempPath.equals(dir.getPath())) {
			return new EasyResult4FormSubmit(true,MessagesSupport.getMessage("jes.web.c.sys.FileManagerController.sccg", null, "删除成功", null));
		}
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			// Children are handled depth first. The first child that fails stops the walk with a
			// message naming that child's path.
			for (int i = 0; children != null && i < children.length; i++) {
				EasyResult4FormSubmit success = deleteDir(new File(dir,children[i]),isDel);
				if (!success.isSuccess()) {
					return new EasyResult4FormSubmit(false,dir.getPath()+File.separator+children[i]+
							MessagesSupport.getMessage("jes.web.c.sys.FileManagerController.scsb", null, "删除失败", null));
				}
			}
		}
		boolean f = true;
		// dir.delete() runs only when isDel is true, so with isDel false nothing is removed and
		// each level reports success.
		if(isDel){
			f = dir.delete();
		}
		// The message is the localized prefix followed by 成功 on success, or by 失败,请手动删除 and the
		// path that could not be removed.
		return new EasyResult4FormSubmit(f,MessagesSupport.getMessage("jes.web.c.sys.FileManagerController.sc", null, null)+(f?
				MessagesSupport.getMessage("jes.web.c.sys.FileManagerController.cg", null, "成功", null):MessagesSupport.getMessage("jes.web.c.sys.FileManagerController.sbsc", null, "失败,请手动删除", null)+dir.getPath()));
	}
}
