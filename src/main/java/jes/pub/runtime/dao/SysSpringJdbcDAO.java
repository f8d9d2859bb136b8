/*
 * Serves file content stored in jes_file_expand.FILE_BLOB and runs several system queries through
 * JdbcTemplate. saveFile writes the blob and deletes the local cache file for that key. writeFile
 * rebuilds that cache from the blob when it is missing, then streams it to the response.
 * downloadFileToZip streams the blob into a single-entry zip. The other methods page role-resource
 * rows joined with subsystem, role and resource names, list subsystem admins, and run a resource's
 * own SQL to mark the instances a role already holds.
 */
package jes.pub.runtime.dao;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.bsys.AuthRoleService;
import jes.pub.runtime.JesConfig;
import jes.utils.FileUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * 系统 JDBC 访问：文件存取、子系统管理员、角色资源分页、资源实例
 */
@Repository
public class SysSpringJdbcDAO {

	/** 角色资源行，带子系统名称、角色名称、资源名称；%s 为 jes_role_resource 或 jes_role_resource_eyes */
	private static final String ROLE_RES_SQL = "select m.*, ss.SS_NAME, r.ROLE_NAME, res.RESOURCE_NAME from %s m"
			+ " left join jes_sub_system ss on ss.SS_ID = m.SS_ID"
			+ " left join jes_auth_role r on r.ROLE_ID = m.ROLE_ID and r.SS_ID = m.SS_ID"
			+ " left join jes_resource_reg res on res.RESOURCE_ID = m.RES_ID and res.SS_ID = m.SS_ID where 1=1 ";
	/**
	 * Callers bind limit first and then offset, so start is the number of rows skipped. For
	 * example, start 20 with limit 10 returns rows 21 to 30 in this order.
	 */
	private static final String ROLE_RES_ORDER = " order by m.SS_ID, m.ROLE_ID, m.RES_ID, m.RES_IMP_ID limit ? offset ?";
	/**
	 * Shared tail of the single-file queries. Callers prefix the selected column and bind ssId,
	 * then fileKey.
	 */
	private static final String FILE_WHERE = " from jes_file_expand where SS_ID = ? and FILE_KEY = ?";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private AuthRoleService authRoleService;

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	/** 保存文件内容到 FILE_BLOB，返回更新行数；旧的临时缓存随之删除 */
	public int saveFile(String ssId, String fileKey, final InputStream in) {
		// This only updates. The record must already exist, inserted without content; otherwise
		// rows is 0 and nothing is stored.
		int rows = jdbcTemplate.update("update jes_file_expand set FILE_BLOB = ? where SS_ID = ? and FILE_KEY = ?", ps -> {
			ps.setBinaryStream(1, in);
			ps.setString(2, ssId);
			ps.setString(3, fileKey);
		});
		// Deleting the cache makes the next writeFile reload the new content from the database. If
		// there is no cache file, delete simply returns false.
		new File(FileUtil.getJesTempFileName(ssId, fileKey, true)).delete();
		return rows;
	}

	/** 输出文件内容（经临时缓存），内容类型按扩展名 fileType（可带点），空时按文件名判断 */
	public void writeFile(String ssId, String fileKey, String fileType, HttpServletResponse response) {
		try {
			// The FILE_NAME lookup also checks that the record exists, so an unknown key gets 404
			// before the cache is touched.
			List<String> names = jdbcTemplate.queryForList("select FILE_NAME" + FILE_WHERE, String.class, ssId, fileKey);
			if (names.isEmpty()) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			String fileName = StringUtil.nvl(names.get(0), fileKey);
			// This is the same path that saveFile deletes, which keeps the cache in step with the
			// stored blob.
			File cache = new File(FileUtil.getJesTempFileName(ssId, fileKey, true));
			// On a cache miss the blob is copied into the cache file. On a hit the database blob
			// is not read at all.
			if (!cache.exists()) {
				cache.getParentFile().mkdirs();
				jdbcTemplate.query("select FILE_BLOB" + FILE_WHERE, rs -> {
					InputStream in = rs.getBinaryStream(1);
					if (in != null) {
						// 先写到同目录的临时文件，写完整后再换名，读取中断或并发请求时不留下不完整的缓存
						File part = null;
						try (InputStream is = in) {
							part = File.createTempFile(cache.getName(), ".part", cache.getParentFile());
							// REPLACE_EXISTING is needed because createTempFile has already
							// created the empty part file.
							Files.copy(is, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
							// ATOMIC_MOVE replaces the cache in one step. If the file system
							// cannot move atomically, Files.move throws an IOException, which
							// surfaces as UncheckedIOException.
							Files.move(part.toPath(), cache.toPath(), StandardCopyOption.REPLACE_EXISTING,
									StandardCopyOption.ATOMIC_MOVE);
						} catch (IOException e) {
							throw new UncheckedIOException(e);
						} finally {
							if (part != null) {
								// After a successful move the part file is gone and delete returns
								// false. After a failure, delete removes the leftover part file.
								part.delete();
							}
						}
					}
				}, ssId, fileKey);
				// A cache that is still missing means no row matched or the blob was null, so the
				// request gets 404.
				if (!cache.exists()) {
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
			}
			// A non-empty fileType is lowercased and given a dummy base name so the JDK can guess
			// the type by extension; for example "PDF" becomes "f.pdf". An empty fileType uses the
			// stored file name instead. An unknown type falls back to application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(
					fileType.isEmpty() ? fileName : "f." + fileType.toLowerCase(Locale.ROOT));
			response.setContentType(type == null ? "application/octet-stream" : type);
			// The length comes from the cache file, so it matches the bytes copied below.
			response.setContentLengthLong(cache.length());
			// The name goes through encode, so "a b.pdf" is sent as "a%20b.pdf".
			response.setHeader("Content-Disposition", "inline;filename=" + encode(fileName));
			try (OutputStream out = response.getOutputStream()) {
				Files.copy(cache.toPath(), out);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** 下载单个文件，打成 zip，zip 中为原文件名 */
	public void downloadFileToZip(String ssId, String fileKey, final HttpServletResponse response) throws IOException {
		// This is the same existence check as in writeFile, with the row read as a map to get
		// FILE_NAME.
		List<Map<String, Object>> rows = jdbcTemplate.queryForList("select FILE_NAME" + FILE_WHERE, ssId, fileKey);
		if (rows.isEmpty()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		final String fileName = StringUtil.nvl((String) rows.get(0).get("FILE_NAME"), fileKey);
		// The headers are set before getOutputStream, because nothing can be added once the body
		// starts.
		response.setContentType("application/zip");
		response.setHeader("Content-Disposition", "attachment;filename=" + encode(fileName + ".zip"));
		final ZipOutputStream zos = new ZipOutputStream(response.getOutputStream());
		// One zip entry is written per result row. With a null blob the entry is empty.
		jdbcTemplate.query("select FILE_BLOB" + FILE_WHERE, rs -> {
			try {
				zos.putNextEntry(new ZipEntry(fileName));
				InputStream in = rs.getBinaryStream(1);
				if (in != null) {
					try (InputStream is = in) {
						is.transferTo(zos);
					}
				}
				zos.closeEntry();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}, ssId, fileKey);
		// finish writes the end of the zip archive without closing the servlet stream, and flush
		// sends the buffered bytes.
		zos.finish();
		zos.flush();
	}

	/** 子系统的管理员，带用户名称和机构 */
	public List<Map<String, Object>> getSsAdminList(String ssId) {
		// The left join keeps admins whose user row is missing; for them USER_CNAME and INST_ID
		// come back null.
		return jdbcTemplate.queryForList("select a.SS_ID, a.USER_ID, u.USER_CNAME, u.INST_ID, a.ADMIN_LEVEL, a.TECH_ADMIN,"
				+ " a.BUS_ADMIN from jes_ss_admin a left join jes_user u on u.USER_ID = a.USER_ID where a.SS_ID = ?"
				+ " order by a.USER_ID", ssId);
	}

	/** 全部角色资源，分页 */
	public List<Map<String, Object>> getRoleResourcePaging(int start, int limit) {
		// limit and start are bound in that order to match the limit ? offset ? tail.
		return jdbcTemplate.queryForList(String.format(ROLE_RES_SQL, "jes_role_resource") + ROLE_RES_ORDER, limit, start);
	}

	/** 某角色的资源，分页 */
	public List<Map<String, Object>> getRoleResourcePaging(String roleId, String ssId, int start, int limit) {
		return jdbcTemplate.queryForList(String.format(ROLE_RES_SQL, "jes_role_resource")
				+ " and m.ROLE_ID = ? and m.SS_ID = ?" + ROLE_RES_ORDER, roleId, ssId, limit, start);
	}

	/** 某角色某类资源，分页 */
	public List<Map<String, Object>> getRoleResource4Extjs(String roleId, String ssId, String resType, int start,
			int limit) {
		// resType is compared with RES_ID, so it selects the rows of one resource id.
		return jdbcTemplate.queryForList(String.format(ROLE_RES_SQL, "jes_role_resource")
				+ " and m.ROLE_ID = ? and m.SS_ID = ? and m.RES_ID = ?" + ROLE_RES_ORDER, roleId, ssId, resType, limit, start);
	}

	/**
	 * Total used to page getRoleResource4Extjs. It counts jes_role_resource directly, without the
	 * name joins.
	 */
	public Long getRoleResource4ExtjsCount(String roleId, String ssId, String resType) {
		return jdbcTemplate.queryForObject("select count(*) from jes_role_resource where ROLE_ID = ? and SS_ID = ?"
				+ " and RES_ID = ?", Long.class, roleId, ssId, resType);
	}

	/**
	 * Total for the role and subsystem filter, counted on the base table without joins.
	 */
	public Long getRoleResource4ExtjsCount(String roleId, String ssId) {
		return jdbcTemplate.queryForObject("select count(*) from jes_role_resource where ROLE_ID = ? and SS_ID = ?",
				Long.class, roleId, ssId);
	}

	/** 待复核角色资源，按条件（f.m.COLUMN:op）分页 */
	public List<Map<String, Object>> getRoleResourcePagingEyes(int start, int limit, Map<String, String> conditionMap) {
		// The template carries a ${condition} marker that JdbcUtil.makeSqlCondition fills from
		// conditionMap before the query runs.
		String sql = JdbcUtil.makeSqlCondition(conditionMap,
				String.format(ROLE_RES_SQL, "jes_role_resource_eyes") + "${condition}" + ROLE_RES_ORDER);
		return jdbcTemplate.queryForList(sql, limit, start);
	}

	public int getRoleResourceCountEyes(Map<String, String> conditionMap) {
		// Counts the eyes table under the same condition map, with the table aliased m so that
		// conditions written against m columns still resolve.
		String sql = JdbcUtil.makeSqlCondition(conditionMap,
				"select count(*) from jes_role_resource_eyes m where 1=1 ${condition}");
		return jdbcTemplate.queryForObject(sql, Integer.class);
	}

	/** 资源实例树：selected(Y/N), res_imp_id, res_imp_name, parent_id */
	public List<HashMap<String, String>> getResImpTree(String sql, String ssId, String resId, String roleId) {
		return getResImpList(sql, ssId, resId, roleId);
	}

	/** 资源实例列表：执行资源自身的 SQL，标出角色已有的实例 selected(Y/N)；键小写(res_imp_id, res_imp_name ...)，值为文本 */
	public List<HashMap<String, String>> getResImpList(String sql, String ssId, String resId, String roleId) {
		// The BSYS_FOUR_EYES_SENIOR setting is read from the database on each call and picks the
		// AuthRoleService SQL builder. Any value other than "Y", or no value, uses getSelectedSQL.
		String selectedSql = "Y".equals(JesConfig.getConfigValue("BSYS_FOUR_EYES_SENIOR", "N"))
				? authRoleService.getSelectedSQLEyes(ssId, resId, roleId, sql)
				: authRoleService.getSelectedSQL(ssId, resId, roleId, sql);
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		for (Map<String, Object> row : jdbcTemplate.queryForList(selectedSql)) {
			HashMap<String, String> m = new HashMap<String, String>();
			for (Map.Entry<String, Object> e : row.entrySet()) {
				// Keys are lowercased with Locale.ROOT so they do not depend on the server's
				// default locale. Values become String.valueOf text, and SQL nulls stay null.
				m.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue() == null ? null : String.valueOf(e.getValue()));
			}
			result.add(m);
		}
		return result;
	}

	private static String encode(String name) throws IOException {
		// URLEncoder encodes for form data and turns spaces into "+". Replacing "+" with %20 keeps
		// spaces readable in the header. A literal "+" in the name is already encoded as %2B, so
		// the replace does not change it.
		return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
	}
}
