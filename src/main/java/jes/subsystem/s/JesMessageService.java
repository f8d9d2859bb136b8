/*
 * Sends, threads, pages and searches user messages in jes_message through JdbcTemplate. All three
 * ways of sending end in insert, which checks that the recipient exists, stamps the current login
 * user as sender along with the current time, and stores the message unread. Replies and forwards
 * look up an earlier message by ID and reuse its conversation ID, so every message of a thread
 * shares BASE_MSG_ID.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jes.pub.entity.Message;
import jes.pub.runtime.LoginManager;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/** 用户消息 (jes_message)：EXPIRED_FLAG 'W' 未读；同一会话的消息 BASE_MSG_ID 相同 */
@Service
public class JesMessageService {
	private static final String COLS = "select MSG_ID, BASE_MSG_ID, FROM_USER, TO_USER, MSG_BODY, SEND_TIME, EXPIRED_FLAG, SS_ID from jes_message ";
	private static final BeanPropertyRowMapper<Message> ROW = new BeanPropertyRowMapper<Message>(Message.class);

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/** 发送新消息，1 成功，0 收件人不存在 */
	public int sendMessage(String toUser, String msgBody, String ssId) {
		return insert(null, toUser, msgBody, ssId);
	}

	/** 回复消息给原发件人，同一会话；1 成功，0 原消息不存在 */
	public int replyMessage(String msgId, String msgBody, String ssId) {
		Message m = getMessage(msgId);
		// The thread ID is the original's BASE_MSG_ID, or its own MSG_ID when that is null; the
		// reply goes to the original sender.
		return m == null ? 0 : insert(StringUtil.nvl(m.getBaseMsgId(), m.getMsgId()), m.getFromUser(), msgBody, ssId);
	}

	/** 转发消息所在会话给 toUser；1 成功，0 消息或用户不存在 */
	public int forwardMessage(String baseMsgId, String msgBody, String toUser, String ssId) {
		// The argument is looked up as a MSG_ID, so any message of the conversation works.
		Message m = getMessage(baseMsgId);
		return m == null ? 0 : insert(StringUtil.nvl(m.getBaseMsgId(), m.getMsgId()), toUser, msgBody, ssId);
	}

	private Message getMessage(String msgId) {
		List<Message> list = jdbcTemplate.query(COLS + "where MSG_ID = ?", ROW, msgId);
		// MSG_ID is matched exactly; only the first row is used, and no row gives null.
		return list.isEmpty() ? null : list.get(0);
	}

	private int insert(String baseMsgId, String toUser, String msgBody, String ssId) {
		// An unknown recipient ends here with 0, and nothing is written.
		if (jdbcTemplate.queryForObject(
				"select count(*) from jes_user where USER_ID = ?", Integer.class, toUser) == 0) {
			return 0;
		}
		String msgId = UUID.randomUUID().toString().replace("-", "");
		// A new conversation uses the message's own ID as BASE_MSG_ID, so getMsgsBybaseMsgId finds
		// it just as it finds replies.
		return jdbcTemplate.update("insert into jes_message (MSG_ID, BASE_MSG_ID, FROM_USER, TO_USER, MSG_BODY,"
				+ " SEND_TIME, EXPIRED_FLAG, SS_ID) values (?, ?, ?, ?, ?, ?, 'W', ?)", msgId,
				baseMsgId == null ? msgId : baseMsgId, LoginManager.getUserId(), toUser, msgBody,
				DateUtil.getNowTime(), ssId);
	}

	/** 修改消息状态(已读/过期等)，返回影响行数 */
	public int setExpiredFlag(String msgId, String expiredFlag) {
		return jdbcTemplate.update("update jes_message set EXPIRED_FLAG = ? where MSG_ID = ?", expiredFlag, msgId);
	}

	/** 发给该用户的消息，最新在前 */
	public List<Message> getMsgsByToUser(String userId, int start, int limit) {
		// start is a row offset, not a page number: start 20 with limit 10 returns rows 21 to 30;
		// MSG_ID breaks ties in SEND_TIME.
		return jdbcTemplate.query(COLS + "where TO_USER = ? order by SEND_TIME desc, MSG_ID desc limit ? offset ?",
				ROW, userId, limit, start);
	}

	/** 一个会话的全部消息，按时间先后 */
	public List<Message> getMsgsBybaseMsgId(String baseMsgId) {
		return jdbcTemplate.query(COLS + "where BASE_MSG_ID = ? order by SEND_TIME, MSG_ID", ROW, baseMsgId);
	}

	/** 条件(f.COLUMN:op)下的消息数 */
	public long countUserMessages(Map<String, String> params) {
		return jdbcTemplate.queryForObject(
				JdbcUtil.makeSqlCondition(params, "select count(*) from jes_message where (1=1) ${condition}"), Long.class);
	}

	/** 条件(f.COLUMN:op)下的消息，最新在前 */
	public List<Message> listUserMessages(Map<String, String> params, int start, int limit) {
		// Order and paging are appended after the condition is built, so limit and start are the
		// only bound arguments.
		return jdbcTemplate.query(JdbcUtil.makeSqlCondition(params, COLS + "where (1=1) ${condition}")
				+ " order by SEND_TIME desc, MSG_ID desc limit ? offset ?", ROW, limit, start);
	}

	/** 用户ID或姓名包含 query 的用户 (USER_ID, USER_CNAME) */
	public List<Map<String, String>> searchUsers(String query) {
		// Trimming and upper-casing both sides makes the match case-insensitive, so query ab
		// becomes %AB%; a null query fails on trim.
		String like = "%" + query.trim().toUpperCase() + "%";
		List<Map<String, Object>> rows = jdbcTemplate.queryForList("select USER_ID, USER_CNAME from jes_user"
				+ " where upper(USER_ID) like ? or upper(USER_CNAME) like ? order by USER_ID", like, like);
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, Object> row : rows) {
			// LinkedHashMap keeps USER_ID before USER_CNAME in each row.
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("USER_ID", (String) row.get("USER_ID"));
			m.put("USER_CNAME", (String) row.get("USER_CNAME"));
			result.add(m);
		}
		return result;
	}
}
