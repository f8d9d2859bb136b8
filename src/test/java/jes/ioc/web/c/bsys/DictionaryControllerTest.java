/*
 * Seeds jes_dictionary directly and walks the dictionary pages: page render, subsystem list, batch
 * save with inserts and renames, filtered paging, per-type lookup, delete, filling in missing type
 * rows, and type paging. A second test checks that saving a key that already exists is refused per
 * row.
 */
package jes.ioc.web.c.bsys;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;

/** 任务 3：数据字典 */
@SpringBootTest @AutoConfigureMockMvc @Transactional
class DictionaryControllerTest {
	@Autowired MockMvc mvc;
	@Autowired JdbcTemplate jdbc;

	/**
	 * Posts a JSON array of rows as the request body and returns the plain-text answer.
	 */
	private String save(String json) throws Exception {
		return mvc.perform(post("/saveDictionaryData.ajax").param("f", "BSYS.0106.save").contentType(MediaType.APPLICATION_JSON)
				.content(json)).andReturn().getResponse().getContentAsString();
	}

	private String value(String type, String key) {
		return jdbc.queryForObject("select DICT_VALUE from jes_dictionary where DICT_TYPE=? and DICT_KEY=?", String.class, type, key);
	}

	@Test
	void pageQuerySaveDeleteTypes() throws Exception {
		// Rows with DICT_TYPE DICTIONARY_KEY register types: SEX has one, while CCY has data but
		// no type row.
		jdbc.update("insert into jes_dictionary values ('DICTIONARY_KEY','SEX','性别','BSYS'),('SEX','M','男','BSYS'),('CCY','CNY','人民币','BSYS')");
		mvc.perform(get("/dictionary.do").param("f", "BSYS.0106")).andExpect(content().string(containsString("性别")));
		// The first entry carries an empty SS_ID ahead of BSYS.
		mvc.perform(get("/getSsId.ajax").param("f", "BSYS.0106.getSsId"))
				.andExpect(jsonPath("$[0].SS_ID").value("")).andExpect(jsonPath("$[1].SS_ID").value("BSYS"));
		// oldKey "_new_" inserts F, while oldKey M renames that row to MA with a new value.
		assertThat(save("[{\"dictType\":\"SEX\",\"dictKey\":\"F\",\"dictValue\":\"女\",\"ssId\":\"BSYS\",\"oldKey\":\"_new_\"},"
				+ "{\"dictType\":\"SEX\",\"dictKey\":\"MA\",\"dictValue\":\"男性\",\"ssId\":\"BSYS\",\"oldKey\":\"M\"}]")).isEqualTo("success");
		assertThat(value("SEX", "F")).isEqualTo("女");
		assertThat(value("SEX", "MA")).isEqualTo("男性");
		// The f.DICT_TYPE:eq parameter filters to SEX, so count 2 covers F and MA, with F first.
		mvc.perform(get("/getDictionaries.ajax").param("f", "BSYS.0106.query").param("start", "0").param("limit", "10").param("f.DICT_TYPE:eq", "SEX"))
				.andExpect(jsonPath("$.count").value(2)).andExpect(jsonPath("$.dictionaries[0].DICT_KEY").value("F"));
		mvc.perform(get("/getDisDict.ajax").param("f", "BSYS.0106.getDisDict").param("type", "SEX")).andExpect(jsonPath("$[1].DICT_VALUE").value("男性"));
		mvc.perform(post("/deleteDictionary.ajax").param("f", "BSYS.0106.delete").param("key", "F").param("type", "SEX")).andExpect(content().string("1"));
		// Adds the missing DICTIONARY_KEY row for CCY, whose value is the type itself.
		mvc.perform(post("/supplyDictType.ajax").param("f", "BSYS.0108.supplyDictType")).andExpect(content().string("true"));
		assertThat(value("DICTIONARY_KEY", "CCY")).isEqualTo("CCY");
		// Two types now exist, CCY and SEX, with SEX second.
		mvc.perform(get("/dictionaryType.ajax").param("f", "BSYS.0106.dictionaryType").param("start", "0").param("limit", "10"))
				.andExpect(jsonPath("$.count").value(2)).andExpect(jsonPath("$.dicData[1].dictKey").value("SEX"));
	}

	@Test
	void saveReportsExistingKeys() throws Exception {
		jdbc.update("insert into jes_dictionary values ('SEX','M','男','BSYS')");
		// The answer names the existing key M. M keeps its old value, while F in the same batch is
		// still inserted.
		assertThat(save("[{\"dictType\":\"SEX\",\"dictKey\":\"M\",\"dictValue\":\"X\",\"oldKey\":\"_new_\"},"
				+ "{\"dictType\":\"SEX\",\"dictKey\":\"F\",\"dictValue\":\"女\",\"oldKey\":\"_new_\"}]")).isEqualTo("M");
		assertThat(value("SEX", "M")).isEqualTo("男");
		assertThat(value("SEX", "F")).isEqualTo("女");
	}
}
