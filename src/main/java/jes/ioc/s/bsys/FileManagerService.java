/*
 * Serves stored file records: listing and counting them, paging them with fuzzy filters, building
 * a resource URL from a record's subsystem, key and extension, deleting records, and streaming
 * files to the HTTP response as zip archives. The single-file download checks the record by
 * primary key and then delegates to the JDBC DAO. The multi-file download writes each record's
 * blob into one zip itself. Both download paths log I/O failures as warnings instead of throwing
 * them.
 */
package jes.ioc.s.bsys;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import jes.pub.entity.FileExpand;
import jes.pub.runtime.dao.SysSpringJdbcDAO;
import jes.subsystem.dao.FileExpandMapper;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * @description 文件下载Service
 */

@Service
public class FileManagerService{

    private static final Logger logger = Logger.getLogger(FileManagerService.class);

    @Autowired
    private FileExpandMapper fileExpandMapper;

    @Autowired
    private SysSpringJdbcDAO sysSpringJdbcDAO;

    /**
     * 获取所有文件信息
     *
     * @return
     */
    public List<FileExpand> getFileInfo() {
        return fileExpandMapper.selectAllFileInfo();
    }

    /**
     * @param start
     * @param limit
     * @param reqMap
     * @return
     */
    public List<FileExpand> getPageFileInfo(int start, int limit, Map<String, String> reqMap) {
        //重新组装条件
        for (Map.Entry<String, String> entry : reqMap.entrySet()) {
            // Rewrites the caller's map in place: each non-blank value is wrapped for LIKE
            // matching, so abc becomes %abc%, and blank values stay unchanged. Replacing the value
            // of an existing key does not change the map's structure, so the iteration continues.
            if (StringUtil.isNotBlank(entry.getValue())) {
                reqMap.put(entry.getKey(), "%" + entry.getValue() + "%");
            }
        }
        // RowBounds(start, limit) skips start rows and returns at most limit rows.
        return fileExpandMapper.listPageByMap(new RowBounds(start, limit), reqMap);
    }

    /**
     * 获取文件记录总数
     *
     * @return
     */
    public int getAllFileInfoCount() {
        return fileExpandMapper.selectAllFileInfoCount();
    }

    /**
     * 获取服务器资源地址
     *
     * @param baseUrl
     * @param fileExpand
     * @return
     */
    public String getAppSupportUrl(String baseUrl, FileExpand fileExpand) {
        String fileName = fileExpand.getFileName();
        // Without a name or a dot no extension can be derived, so an empty string is returned.
        if (StringUtil.isBlank(fileName) || fileName.indexOf(".") == -1) {
            return "";
        }
        //文件名后缀
        String fileType = fileName.substring(fileName.lastIndexOf(".")).toLowerCase();
        // Example: baseUrl /app, subsystem S1, key K9 and name Report.PDF give /app/db/S1/K9.pdf.
        // The extension is taken from the last dot and lower-cased.
        return baseUrl + "/db/" + fileExpand.getSsId() + "/" + fileExpand.getFileKey() + fileType;
    }

    /**
     * 查询文件是否存在
     *
     * @param fileExpand
     * @return
     */
    public FileExpand checkFileExists(FileExpand fileExpand) {
        return fileExpandMapper.selectByPrimaryKey(fileExpand);
    }

    /**
     * 删除文件
     *
     * @param ssId
     * @param fileKey
     * @return
     */
    public int deleteFileRecord(String ssId, String fileKey) {
        return fileExpandMapper.deleteByKey(ssId, fileKey);
    }

    /**
     * 单个文件打包下载
     *
     * @param response
     * @param ssId
     * @param fileKey
     * @throws Exception
     */
    public void downloadFileToZip(HttpServletResponse response, @RequestParam("ssId") String ssId, @RequestParam("fileKey") String fileKey) throws Exception {

        // Missing parameters end the call without writing anything to the response.
        if (ssId == null || fileKey == null) {
            return;
        }

        // 先判断该文件是否存在
        FileExpand fileExpand = new FileExpand();
        fileExpand.setSsId(ssId);
        fileExpand.setFileKey(fileKey);
        FileExpand f = checkFileExists(fileExpand);



        // An unknown record also returns with no body and no error.
        if (f == null) {
            return;
        } else {
            try {
                // Any exception from the DAO download is logged as a warning and not rethrown.
                sysSpringJdbcDAO.downloadFileToZip(ssId, fileKey, response);
            } catch (Exception e) {
                logger.warn("downloadFileToZip(HttpServletResponse, String, String, String) - exception ignored", e);
            }
        }

    }

    /**
     * 多个文件打包下载
     * @param list
     * @param response
     */
    public void fileToZip(List<FileExpand> list, final HttpServletResponse response) {
        ZipOutputStream zos = null;
        try {
            response.setContentType("application/bin");
            response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("FileExpand.zip", "UTF-8"));
            // If this setup fails, zos stays null and the loop below adds no entries, though it
            // still queries each record.
            zos = new ZipOutputStream(response.getOutputStream());
        } catch (IOException e1) {
            logger.warn("fileToZip(List<FileExpand>, HttpServletResponse) - exception ignored", e1);
        }
        for (FileExpand f : list) {
            // Each item is re-read by primary key, so the caller's objects only need their key
            // fields set.
            FileExpand fileExpand = fileExpandMapper.selectByPrimaryKey(f);
            ZipEntry zipEntry = new ZipEntry(fileExpand.getFileName());
            try {
                // Records without a blob are skipped. putNextEntry closes the previous entry. A
                // repeated file name raises a ZipException, which is an IOException, so it is
                // logged and that file is left out.
                if (zos != null && null != fileExpand.getFileBlob()) {
                    zos.putNextEntry(zipEntry);
                    zos.write(fileExpand.getFileBlob());
                }
            } catch (IOException e) {
                logger.warn("fileToZip(List<FileExpand>, HttpServletResponse) - exception ignored", e);
            }

        }

        try {
            if (zos != null) {
                // close finishes the zip and also closes the response output stream.
                zos.flush();
                zos.close();
            }
        } catch (Exception e) {
            logger.warn("fileToZip(List<FileExpand>, HttpServletResponse) - exception ignored", e);
        }
    }

}
