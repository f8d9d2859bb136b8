/*
 * Drives the file manager endpoints for one record, ssId BSYS and fileKey T2K, and checks
 * jes_file_expand and the cache file on disk after each call. Uploading adds a record once; later
 * steps list, serve, replace, rename, zip and delete it, and clear files in the temp directory.
 */
package jes.ioc.web.c.bsys;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jes.utils.FileUtil;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.annotation.Transactional;

/** 任务 4 文件管理 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class FileManagerControllerTest {

	@Autowired
	MockMvc mvc;
	@Autowired
	JdbcTemplate jdbc;

	/**
	 * Stores "hello" in the blob with length 5; the cast keeps the byte array as a single bind
	 * value.
	 */
	private void insertFile() {
		jdbc.update("insert into jes_file_expand (SS_ID, FILE_KEY, FILE_NAME, FILE_PATH, FILE_LENGTH, FILE_BLOB)"
				+ " values ('BSYS', 'T2K', 'a.txt', 'p', 5, ?)", (Object) "hello".getBytes());
	}

	/**
	 * Reads one column of the T2K row as a string; the column name is put straight into the SQL.
	 */
	private String db(String col) {
		return jdbc.queryForObject("select " + col + " from jes_file_expand where FILE_KEY='T2K'", String.class);
	}

	/**
	 * Base POST that every per-file call shares, naming the record by ssId and fileKey.
	 */
	private MockHttpServletRequestBuilder req(String url, String f) {
		return post(url).param("f", f).param("ssId", "BSYS").param("fileKey", "T2K");
	}

	/**
	 * Maps each zip entry name to its content, read as UTF-8.
	 */
	private Map<String, String> unzip(byte[] zip) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			m.put(e.getName(), new String(in.readAllBytes(), "UTF-8"));
		}
		return m;
	}

	@Test
	void pageAndUpload() throws Exception {
		mvc.perform(get("/fileManager.do").param("f", "BSYS.0105"))
				.andExpect(content().string(Matchers.containsString("\"ssId\":\"BSYS\"")));
		MockMultipartFile file = new MockMultipartFile("upload_file", "x.txt", "text/plain", "hello".getBytes());
		// Built once so the identical upload can be sent twice.
		MockHttpServletRequestBuilder up = multipart("/uploadFile.do").file(file).param("f", "BSYS.0150.uploadFile")
				.param("ssId", "BSYS").param("fileKey", "T2K").param("fileName", "readme").param("fileDesc", "d");
		mvc.perform(up).andExpect(content().json("{success:true}"));
		// The stored name takes the uploaded file's extension: readme plus .txt.
		assertThat(db("FILE_NAME")).isEqualTo("readme.txt");
		assertThat(db("FILE_LENGTH")).isEqualTo("5");
		assertThat(jdbc.queryForObject("select FILE_BLOB from jes_file_expand", byte[].class)).isEqualTo("hello".getBytes());
		// A second upload with the same key is refused.
		mvc.perform(up).andExpect(content().json("{success:false}"));
	}

	@Test
	void listReplaceEditAndDownload() throws Exception {
		insertFile();
		// fileName "a.t" is a partial match for a.txt; the URL joins ssId, key and the extension.
		mvc.perform(get("/getFileInfo.ajax").param("f", "BSYS.0105.getFileInfo").param("start", "0")
				.param("limit", "10").param("fileName", "a.t")).andExpect(jsonPath("$.datas.length()").value(1))
				.andExpect(jsonPath("$.datas[0].appSupportUrl").value("http://localhost/jres/db/BSYS/T2K.txt"));
		// No match still yields total 0 and an empty datas array.
		mvc.perform(get("/getFileInfo.ajax").param("f", "BSYS.0105.getFileInfo").param("start", "0")
				.param("limit", "10").param("fileName", "zz")).andExpect(jsonPath("$.datas.length()").value(0))
				.andExpect(jsonPath("$.total").value(0));
		File cache = new File(FileUtil.getJesTempFileName("BSYS", "T2K", true));
		// Removing the cache first makes the exists check below show that serving the file wrote
		// it.
		Files.deleteIfExists(cache.toPath());
		mvc.perform(get("/getFile.html").param("ssId", "BSYS").param("fileKey", "T2K"))
				.andExpect(content().string("hello")).andExpect(content().contentType("text/plain"));
		assertThat(cache).exists();

		mvc.perform(multipart("/updateFile.do").file(new MockMultipartFile("update_file", "y.txt", null, "bye".getBytes()))
				.param("f", "BSYS.0150.updateFile").param("ssId", "BSYS").param("fileKey", "T2K").param("filePath", "q"))
				.andExpect(content().json("{success:'updateOk'}"));
		// Length 3 of "bye" and the new path q confirm the replacement.
		assertThat(db("FILE_LENGTH") + db("FILE_PATH")).isEqualTo("3q");
		// The replaced content must be served even though a cache file was written for the old
		// one.
		mvc.perform(get("/getFile.html").param("ssId", "BSYS").param("fileKey", "T2K")).andExpect(content().string("bye"));

		mvc.perform(req("/editInfo.ajax", "BSYS.0150.editInfo").param("fileName", "b").param("filePath", "r")
				.param("fileDesc", "desc")).andExpect(jsonPath("$.success").value("true"));
		// Renaming to b keeps the .txt extension, giving b.txt.
		assertThat(db("FILE_NAME") + db("FILE_PATH") + db("FILE_DESC")).isEqualTo("b.txtrdesc");

		byte[] zip = mvc.perform(req("/downloadFile.ajax", "BSYS.0150.downloadFile")).andReturn().getResponse()
				.getContentAsByteArray();
		// The single download is a zip whose entry is named by FILE_NAME.
		assertThat(unzip(zip)).containsEntry("b.txt", "bye");
		// The batch form sends a URL-encoded JSON array of records.
		String datas = URLEncoder.encode("[{\"ssId\":\"BSYS\",\"fileKey\":\"T2K\",\"fileName\":\"b.txt\"}]", "UTF-8");
		zip = mvc.perform(post("/bathDownload.ajax").param("f", "BSYS.0150.bathDownload").param("datas", datas))
				.andReturn().getResponse().getContentAsByteArray();
		assertThat(unzip(zip)).containsEntry("b.txt", "bye");

		mvc.perform(req("/deleteCacheFile.ajax", "BSYS.0150.delete").param("fileName", "b.txt"))
				.andExpect(content().string("deleteOk"));
		// deleteCacheFile removes the cached copy written earlier.
		assertThat(cache).doesNotExist();
	}

	@Test
	void deleteRecordAndTempFiles() throws Exception {
		insertFile();
		mvc.perform(req("/deleteFileRecord.ajax", "BSYS.0150.delete").param("fileName", "a.txt"))
				.andExpect(content().string("deleteOk"));
		assertThat(jdbc.queryForObject("select count(*) from jes_file_expand", Integer.class)).isZero();
		// Deleting a record that is already gone must answer with the exact text "eception".
		mvc.perform(req("/deleteFileRecord.ajax", "BSYS.0150.delete").param("fileName", "a.txt"))
				.andExpect(content().string("eception"));

		// A file placed directly in the temp directory must be removed by deleteTempFile when
		// isDel is true.
		File temp = new File(FileUtil.TEMP_PATH_NAME, "t2-old.tmp");
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), new byte[] { 1 });
		mvc.perform(post("/deleteTempFile.ajax").param("f", "BSYS.0150.deleteTempFile").param("isDel", "true"))
				.andExpect(jsonPath("$.success").value(true));
		assertThat(temp).doesNotExist();
	}
}
