package jes.ioc.web.c.bsys;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;

/** 任务 7 用户消息 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class JesMessageControllerTest {

	@Autowired
	MockMvc mvc;
	@Autowired
	JdbcTemplate jdbc;

	@BeforeEach
	void seed() {
		jdbc.update("insert into jes_user (USER_ID, USER_CNAME, INST_ID) values ('bob', '鲍勃', '000000')");
		// m1 (bob to admin) and m2 (admin to bob) are each their own base and both unread ('W').
		// Requests run as admin.
		jdbc.update("insert into jes_message (MSG_ID, BASE_MSG_ID, FROM_USER, TO_USER, MSG_BODY, SEND_TIME, EXPIRED_FLAG, SS_ID)"
				+ " values ('m1', 'm1', 'bob', 'admin', 'hi', '2020-01-01 00:00:00', 'W', 'BSYS'),"
				+ " ('m2', 'm2', 'admin', 'bob', 'yo', '2020-01-02 00:00:00', 'W', 'BSYS')");
	}

	/**
	 * Reads BASE_MSG_ID/FROM_USER/TO_USER/EXPIRED_FLAG as one string. queryForObject throws unless
	 * cond matches exactly one row.
	 */
	private String msg(String cond) {
		return jdbc.queryForObject("select BASE_MSG_ID || '/' || FROM_USER || '/' || TO_USER || '/' || EXPIRED_FLAG"
				+ " from jes_message where " + cond, String.class);
	}

	@Test
	void sendReplyForward() throws Exception {
		mvc.perform(post("/sendMessage.ajax").param("toUser", "bob").param("msgBody", "new"))
				.andExpect(jsonPath("$.success").value(true));
		// A new message gets a fresh base id, not a seeded one.
		assertThat(msg("MSG_BODY='new'")).matches("(\\w+)/admin/bob/W").doesNotContain("m1");
		mvc.perform(post("/replyMessage.ajax").param("msgId", "m1").param("msgBody", "re"))
				.andExpect(jsonPath("$.success").value(true));
		// A reply keeps m1's base id and goes back to m1's sender.
		assertThat(msg("MSG_BODY='re'")).isEqualTo("m1/admin/bob/W");
		mvc.perform(post("/forwardMessage.ajax").param("baseMsgId", "m1").param("toUser", "bob").param("msgBody", "fw"))
				.andExpect(jsonPath("$.success").value(true));
		assertThat(msg("MSG_BODY='fw'")).isEqualTo("m1/admin/bob/W");

		mvc.perform(post("/sendMessage.ajax").param("toUser", "nobody").param("msgBody", "x"))
				.andExpect(jsonPath("$.success").value(false));
		mvc.perform(post("/replyMessage.ajax").param("msgId", "none").param("msgBody", "x"))
				.andExpect(jsonPath("$.success").value(false));
		mvc.perform(post("/forwardMessage.ajax").param("baseMsgId", "m1").param("toUser", "nobody").param("msgBody", "x"))
				.andExpect(jsonPath("$.success").value(false));
		// 2 seeded plus 3 accepted sends gives 5. None of the three refused calls may insert a
		// row.
		assertThat(jdbc.queryForObject("select count(*) from jes_message", Integer.class)).isEqualTo(5);
	}

	@Test
	void listReadAndMark() throws Exception {
		// Only m1 is addressed to admin.
		mvc.perform(get("/getCurrentUserMessages.ajax")).andExpect(jsonPath("$.length()").value(1))
				.andExpect(jsonPath("$[0].msgBody").value("hi"));
		mvc.perform(get("/getCurrentLimitUserMessagesForPage.ajax")).andExpect(jsonPath("$[0].msgId").value("m1"));
		// Both messages involve admin, and the later one, m2, is expected first.
		mvc.perform(get("/getUserMessages.ajax").param("start", "0").param("limit", "10"))
				.andExpect(jsonPath("$.count").value(2)).andExpect(jsonPath("$.data[0].msgId").value("m2"));
		mvc.perform(get("/getUserMessages.ajax").param("start", "0").param("limit", "10").param("toUserFlag", "Y"))
				.andExpect(jsonPath("$.count").value(1));
		mvc.perform(get("/getMsgsBybaseMsgId.ajax").param("baseMsgId", "m2")).andExpect(jsonPath("$[0].toUser").value("bob"));
		mvc.perform(get("/getUserUnreadMessages.ajax")).andExpect(jsonPath("$.count").value(1));

		// Marking m1 read ('R') takes the unread count from 1 to 0.
		mvc.perform(post("/setExpiredFlag.ajax").param("msgId", "m1").param("expiredFlag", "R"));
		mvc.perform(get("/getUserUnreadMessages.ajax")).andExpect(jsonPath("$.count").value(0));
		mvc.perform(post("/updateExpiredFlag.ajax").param("msgId", "m2").param("expiredFlag", "E"))
				.andExpect(jsonPath("$.success").value(true));
		assertThat(msg("MSG_ID='m2'")).endsWith("/E");
		mvc.perform(post("/updateExpiredFlag.ajax").param("msgId", "none").param("expiredFlag", "E"))
				.andExpect(jsonPath("$.success").value(false));
	}

	@Test
	void searchUsers() throws Exception {
		mvc.perform(get("/searchUsers.ajax").param("query", "鲍")).andExpect(jsonPath("$.length()").value(1))
				.andExpect(jsonPath("$[0].USER_ID").value("bob"));
		// Upper-case "BO" must still find bob.
		mvc.perform(get("/searchUsers.ajax").param("query", "BO")).andExpect(jsonPath("$[0].USER_CNAME").value("鲍勃"));
		// A blank query gives an empty body, not an empty JSON array.
		mvc.perform(get("/searchUsers.ajax").param("query", " ")).andExpect(content().string(""));
	}
}
