/*
 * Loads the messages of one subsystem and message type from jes_international_msg and indexes them
 * by message key.
 */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.InternationalMsg;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/** 国际化信息 (jes_international_msg) */
@Service
public class InternationalService {
	@Autowired
	private JdbcTemplate jdbcTemplate;

	/** 子系统某类信息，键为 MESSAGE_KEY */
	public Map<String, InternationalMsg> getInternationalMap(String ssId, String type) {
		// BeanPropertyRowMapper fills InternationalMsg by matching column names such as
		// MESSAGE_KEY to properties such as messageKey.
		List<InternationalMsg> list = jdbcTemplate.query(
				"select SS_ID, MESSAGE_TYPE, MESSAGE_KEY, MESSAGE_ZH_CONTENT, MESSAGE_EN_CONTENT"
						+ " from jes_international_msg where SS_ID = ? and MESSAGE_TYPE = ?",
				new BeanPropertyRowMapper<InternationalMsg>(InternationalMsg.class), ssId, type);
		Map<String, InternationalMsg> result = new HashMap<String, InternationalMsg>();
		for (InternationalMsg msg : list) {
			// A repeated key keeps the last row read; no rows gives an empty map.
			result.put(msg.getMessageKey(), msg);
		}
		return result;
	}
}
