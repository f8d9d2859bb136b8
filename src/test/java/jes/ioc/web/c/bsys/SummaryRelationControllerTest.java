/*
 * Exercises the summary relation endpoints: creating types, saving relations, building institution
 * trees, maintaining sub-nodes, purging invalid relations and the refusals, all via MockMvc with
 * data seeded by JdbcTemplate. Before each test the setup clears Login's cache and inserts a chain
 * 000000 → 000100 → 000101 that the tree checks depend on. Most tests run inside a rolled-back
 * transaction; failedSaveKeepsRelations opts out so that whatever the controller commits is really
 * written, and it deletes its own rows in a finally block. Small helpers send form or JSON
 * requests, assert HTTP 200, and count relation rows by a raw condition.
 */
package jes.ioc.web.c.bsys;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import jes.pub.runtime.Login;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/** 汇总关系 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class SummaryRelationControllerTest {

	@Autowired
	MockMvc mvc;
	@Autowired
	JdbcTemplate jdbc;

	@BeforeEach
	void setUp() {
		// Called before seeding, and again at the end of failedSaveKeepsRelations, around every
		// change this class makes to jes_inst.
		Login.clearBCache();
		// 000100 hangs under 000000 and 000101 under 000100; the grandchild assertion in
		// pagesTreeAndSubSystems follows exactly this chain.
		jdbc.update("insert into jes_inst (INST_ID, INST_SMP_NAME, PARENT_INST_ID) values "
				+ "('000100','分行','000000'), ('000101','支行','000100')");
	}

	/**
	 * kv holds name/value pairs in order; an odd number of strings throws
	 * ArrayIndexOutOfBoundsException at kv[i + 1]. The status check makes any non-200 reply fail
	 * before content is inspected.
	 */
	ResultActions call(String url, String f, String... kv) throws Exception {
		var req = post("/" + url).param("f", f);
		for (int i = 0; i < kv.length; i += 2) req.param(kv[i], kv[i + 1]);
		return mvc.perform(req).andExpect(status().isOk());
	}

	/**
	 * For endpoints that read a JSON array from the request body; the function code still travels
	 * as the f parameter.
	 */
	ResultActions body(String url, String f, String json) throws Exception {
		return mvc.perform(post("/" + url).param("f", f).contentType(MediaType.APPLICATION_JSON).content(json))
				.andExpect(status().isOk());
	}

	/**
	 * where is pasted into the SQL unchanged, so callers pass complete conditions with quoted
	 * literals, and "1=1" counts the whole table.
	 */
	int rows(String where) {
		return jdbc.queryForObject("select count(*) from jes_summary_rela where " + where, Integer.class);
	}

	@Test
	void pagesTreeAndSubSystems() throws Exception {
		call("summaryRelation.do", "BSYS.0205").andExpect(content().string(containsString("汇总关系")));
		// Only the 200 status is checked for this second page.
		call("summaryRelation2.do", "BSYS.0205");
		call("getCheckInstTree.ajax", "BSYS.0205.getCheckInstTree").andExpect(jsonPath("$[0].id").value("000000"))
				.andExpect(jsonPath("$[0].children[0].children[0].text").value("[000101]支行"));
		call("getSysData.ajax", "BSYS.0205.getSysData").andExpect(jsonPath("$[0].ssId").value("BSYS"));
	}

	@Test
	void addTypeSaveRelationsAndTree() throws Exception {
		// Here success is asserted as the boolean true, whereas addSummaryRela below reports a
		// text message under the same key.
		call("addSummaryType.ajax", "BSYS.0205.addSummaryType", "ssId", "BSYS", "summaryTypeId", "T1",
				"summaryTypeName", "类型一").andExpect(jsonPath("$.success").value(true));
		assertThat(jdbc.queryForObject("select SUMMARY_TYPE_NAME from jes_summary_type where SUMMARY_TYPE_ID='T1'",
				String.class)).isEqualTo("类型一");
		// summaryTypeInfo is a JSON array with upper-case keys; the first entry has an empty
		// SUPERIORINSTID, which the next assertion expects to be stored as 'ROOT', and the second
		// sets OPERATORFLAG instead of CALCFLAG.
		call("addSummaryRela.ajax", "BSYS.0205.addSummaryRela", "summaryTypeId", "T1", "summaryTypeInfo",
				"[{\"SUMMARYTYPEID\":\"T1\",\"SUPERIORINSTID\":\"\",\"SUBORDINATEINSTID\":\"000100\",\"CALCFLAG\":\"Y\"},"
						+ "{\"SUMMARYTYPEID\":\"T1\",\"SUPERIORINSTID\":\"000100\",\"SUBORDINATEINSTID\":\"000101\",\"OPERATORFLAG\":\"+\"}]")
				.andExpect(jsonPath("$.success").value("保存成功"));
		assertThat(rows("SUMMARY_TYPE_ID='T1' and SUPERIOR_INST_ID='ROOT' and SUBORDINATE_INST_ID='000100' and CALC_FLAG='Y'"))
				.isEqualTo(1);
		call("getSummaryTypes.ajax", "BSYS.0205.getSummaryTypes").andExpect(jsonPath("$[0].summaryTypeId").value("T1"));
		// The tree starts from T1's ROOT relation, so 000100 is the top node and 000101 appears
		// beneath it carrying its operator flag "+".
		call("getTreeNodes.ajax", "BSYS.0205.getTreeNodes", "summaryTypeId", "T1")
				.andExpect(jsonPath("$[0].text").value("[000100]分行"))
				.andExpect(jsonPath("$[0].children[0].operatorFlag").value("+"));
		// Asking for superior 000000 gives a single node whose first child is 000100.
		call("getSupInsts.ajax", "BSYS.0205.getSupInsts", "summaryTypeId", "T1", "supNodes", "000000")
				.andExpect(jsonPath("$", hasSize(1))).andExpect(jsonPath("$[0].children[0].id").value("000100"));
	}

	@Test
	void subordinatesAndRemovals() throws Exception {
		// Seeds ROOT → 000000 → 000100 for T1 directly in the tables instead of through
		// addSummaryRela.
		jdbc.update("insert into jes_summary_type (SUMMARY_TYPE_ID, SUMMARY_TYPE_NAME) values ('T1','类型一')");
		jdbc.update("insert into jes_summary_rela (SUMMARY_TYPE_ID, SUPERIOR_INST_ID, SUBORDINATE_INST_ID) values "
				+ "('T1','ROOT','000000'), ('T1','000000','000100')");
		// The posted list repeats the existing 000000 → 000100 link and adds 000100 → 000101,
		// which the following lookup and removal rely on; the reply text is compared exactly.
		body("saveSubNodes.ajax", "BSYS.0205.saveSubNodes", "[{\"summaryTypeId\":\"T1\",\"superiorInstId\":\"000000\","
				+ "\"subordinateInstId\":\"000100\"},{\"summaryTypeId\":\"T1\",\"superiorInstId\":\"000100\",\"subordinateInstId\":\"000101\"}]")
				.andExpect(content().string("保存下级节点成功"));
		call("getSubInsts.ajax", "BSYS.0205.getSubInsts", "summaryTypeId", "T1", "superiorInstId", "000100")
				.andExpect(jsonPath("$[0].subordinateInstId").value("000101"));
		call("removeSubNode.ajax", "BSYS.0205.removeSubNode", "summaryTypeId", "T1", "supInstId", "000100",
				"subInstId", "000101");
		assertThat(rows("SUPERIOR_INST_ID='000100'")).isZero();
		// Removing superior 000000 deletes the rows where 000000 is the superior; ROOT → 000000,
		// where it is the subordinate, survives, so one T1 row remains.
		call("removeSupNode.ajax", "BSYS.0205.removeSupNode", "summaryTypeId", "T1", "supInstId", "000000");
		assertThat(rows("SUMMARY_TYPE_ID='T1'")).isEqualTo(1);
		call("removeSummary.ajax", "BSYS.0205.remove", "summaryTypeId", "T1").andExpect(content().string("删除成功"));
		assertThat(rows("SUMMARY_TYPE_ID='T1'")).isZero();
		// This counts the whole type table, so it holds only if no other summary type exists in
		// the base data.
		assertThat(jdbc.queryForObject("select count(*) from jes_summary_type", Integer.class)).isZero();
	}

	@Test
	void invalidRelations() throws Exception {
		jdbc.update("insert into jes_summary_type (SUMMARY_TYPE_ID, SUMMARY_TYPE_NAME) values ('T1','类型一')");
		// One T1 relation points at 999999, which has no seeded institution, and the third row
		// belongs to type GONE, which is absent from jes_summary_type.
		jdbc.update("insert into jes_summary_rela (SUMMARY_TYPE_ID, SUPERIOR_INST_ID, SUBORDINATE_INST_ID) values "
				+ "('T1','ROOT','000000'), ('T1','000000','999999'), ('GONE','ROOT','000100')");
		// An institution without a record still appears in the tree, labelled with its id and an
		// empty name.
		call("getTreeNodes.ajax", "BSYS.0205.getTreeNodes", "summaryTypeId", "T1")
				.andExpect(jsonPath("$[0].children[0].text").value("[999999]"));
		// Exactly the two bad rows are reported; the valid ROOT → 000000 row is not.
		call("selectInvalidSummary.ajax", "BSYS.0205").andExpect(jsonPath("$", hasSize(2)));
		body("deleteInvalidSummary.ajax", "BSYS.0205", "[{\"summaryTypeId\":\"T1\",\"superiorInstId\":\"000000\","
				+ "\"subordinateInstId\":\"999999\"},{\"summaryTypeId\":\"GONE\",\"superiorInstId\":\"ROOT\",\"subordinateInstId\":\"000100\"}]")
				.andExpect(content().string("删除成功,请刷新缓存。"));
		// After deleting the two listed triples only ROOT → 000000 is left in the table.
		assertThat(rows("1=1")).isEqualTo(1);
	}

	/** 保存失败(空列表、插入出错)时原有关系不变；不在测试事务中，结束时自行清理 */
	@Test
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	void failedSaveKeepsRelations() throws Exception {
		// Without a test transaction every insert here commits, so the finally block must remove
		// the T9 rows and the institutions added by setUp, or they would stay for later tests.
		try {
			jdbc.update("insert into jes_summary_type (SUMMARY_TYPE_ID, SUMMARY_TYPE_NAME) values ('T9','类型九')");
			jdbc.update("insert into jes_summary_rela (SUMMARY_TYPE_ID, SUPERIOR_INST_ID, SUBORDINATE_INST_ID) values ('T9','ROOT','000000')");
			call("addSummaryRela.ajax", "BSYS.0205.addSummaryRela", "summaryTypeId", "T9", "summaryTypeInfo", "[]");
			// The second entry has no SUBORDINATEINSTID; the checks below require the whole save
			// to leave only the original row, so the first, well-formed entry must not persist
			// either.
			call("addSummaryRela.ajax", "BSYS.0205.addSummaryRela", "summaryTypeId", "T9", "summaryTypeInfo",
					"[{\"SUMMARYTYPEID\":\"T9\",\"SUBORDINATEINSTID\":\"000100\"},{\"SUMMARYTYPEID\":\"T9\",\"SUPERIORINSTID\":\"000100\"}]");
			assertThat(rows("SUMMARY_TYPE_ID='T9' and SUBORDINATE_INST_ID='000000'")).isEqualTo(1);
			// Together with the line above: the original ROOT → 000000 row is still there and
			// nothing else was added for T9.
			assertThat(rows("SUMMARY_TYPE_ID='T9'")).isEqualTo(1);
		} finally {
			jdbc.update("delete from jes_summary_rela where SUMMARY_TYPE_ID='T9'");
			jdbc.update("delete from jes_summary_type where SUMMARY_TYPE_ID='T9'");
			jdbc.update("delete from jes_inst where INST_ID in ('000100','000101')");
			Login.clearBCache();
		}
	}

	@Test
	void refusals() throws Exception {
		jdbc.update("insert into jes_summary_type (SUMMARY_TYPE_ID, SUMMARY_TYPE_NAME) values ('T1','类型一')");
		// T1 was seeded just above, so reusing its id is refused; T2 with T1's name is refused for
		// the name.
		call("addSummaryType.ajax", "BSYS.0205.addSummaryType", "ssId", "BSYS", "summaryTypeId", "T1",
				"summaryTypeName", "新").andExpect(jsonPath("$.msg").value("汇总类型编号已存在"));
		call("addSummaryType.ajax", "BSYS.0205.addSummaryType", "ssId", "BSYS", "summaryTypeId", "T2",
				"summaryTypeName", "类型一").andExpect(jsonPath("$.msg").value("汇总类型名称已存在"));
		// T2 was never created, so saving relations for it answers with a message under success
		// rather than a boolean.
		call("addSummaryRela.ajax", "BSYS.0205.addSummaryRela", "summaryTypeId", "T2", "summaryTypeInfo", "[]")
				.andExpect(jsonPath("$.success").value("此汇总类型未增加"));
		// The insert has no column list, so it depends on beehive_task_template having exactly two
		// columns in this order; a template referring to T1 blocks its deletion.
		jdbc.update("insert into beehive_task_template values ('TT','T1')");
		call("removeSummary.ajax", "BSYS.0205.remove", "summaryTypeId", "T1")
				.andExpect(content().string("该汇总关系在任务模版中，不能删除！"));
		// The refused delete leaves T1 in place.
		assertThat(jdbc.queryForObject("select count(*) from jes_summary_type", Integer.class)).isEqualTo(1);
	}
}
