package jes.ioc.dao.bsys;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.bsys.WorkDays;

import org.apache.ibatis.session.RowBounds;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/** WorkDaysProvider 与 JdbcUtil：f.COLUMN:op 条件过滤工作日 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class WorkDaysMapperTest {

	@Autowired
	WorkDaysMapper workDaysMapper;
	@Autowired
	JdbcTemplate jdbc;

	@Test
	void filtersDaysByConditionKeys() {
		jdbc.update("insert into jes_work_days (CALENDAR_ID, DATE_VALUE, SS_ID, IS_WORK_DAY, DAY_OF_WEEK) values "
				+ "('C1','2024-01-05','BSYS','Y',6), ('C1','2024-01-06','BSYS','N',7), ('C2','2024-01-06','BSYS','N',7)");
		Map<String, String> param = new HashMap<String, String>();
		param.put("f.CALENDAR_ID:eq", "C1");
		param.put("f.DATE_VALUE:ge", "2024-01-01");
		param.put("f.DAY_INFO:like", "");
		param.put("start", "0");
		assertThat(workDaysMapper.selectCount(param)).isEqualTo(2);
		param.put("f.IS_WORK_DAY|DAY_INFO:eq", "N");
		List<WorkDays> days = workDaysMapper.selectWorkDays(new RowBounds(0, 10), param);
		assertThat(days).extracting(WorkDays::getDateValue).containsExactly("2024-01-06");
		assertThat(days.get(0).getDayOfWeek()).isEqualTo("7");
	}
}
