/*
 * Persists work calendars in jes_work_calendar, keyed by SS_ID and CALENDAR_ID, with a name and
 * BASE_TYPE as the only other columns. Unlike the other mappers here it extends no DAO interface,
 * so callers see only these methods. Keyed statements bind both key columns from WorkCalendarKey
 * or WorkCalendar, and listWorkCalendar returns every calendar across all SS_ID values.
 */
package jes.ioc.dao.bsys;

import java.util.List;

import jes.ioc.entity.bsys.WorkCalendar;
import jes.ioc.entity.bsys.WorkCalendarKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface WorkCalendarMapper {
    @Delete({
        "delete from jes_work_calendar",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and CALENDAR_ID = #{calendarId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(WorkCalendarKey key);

    @Insert({
        "insert into jes_work_calendar (SS_ID, CALENDAR_ID, ",
            "CALENDAR_NAME, BASE_TYPE)",
            "values (#{ssId,jdbcType=VARCHAR}, #{calendarId,jdbcType=VARCHAR}, ",
            "#{calendarName,jdbcType=VARCHAR}, #{baseType,jdbcType=VARCHAR})"
    })
    int insert(WorkCalendar record);

    int insertSelective(WorkCalendar record);

    @Select({
        "select",
        "SS_ID, CALENDAR_ID, CALENDAR_NAME, BASE_TYPE",
        "from jes_work_calendar",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and CALENDAR_ID = #{calendarId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    WorkCalendar selectByPrimaryKey(WorkCalendarKey key);

    int updateByPrimaryKeySelective(WorkCalendar record);

    @Update({
        "update jes_work_calendar",
        "set CALENDAR_NAME = #{calendarName,jdbcType=VARCHAR},",
          "BASE_TYPE = #{baseType,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and CALENDAR_ID = #{calendarId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(WorkCalendar record);

    /**
     * No ORDER BY, so list order is whatever the database returns; select * relies on
     * BaseResultMap to name the columns it maps, and an empty table gives an empty list.
     */
    @Select("select * from jes_work_calendar")
    @ResultMap("BaseResultMap")
    List<WorkCalendar> listWorkCalendar();
}
