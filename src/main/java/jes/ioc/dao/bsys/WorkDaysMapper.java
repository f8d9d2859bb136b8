/*
 * Manages per-date entries of a work calendar in jes_work_days, each keyed by CALENDAR_ID,
 * DATE_VALUE and SS_ID and holding a work-day flag, a day note and the weekday. Three update
 * statements differ only in how many columns they overwrite, from the flag alone up to flag, note
 * and weekday. Calendar-wide reads and deletes take a WorkCalendarKey, reaching all dates of one
 * calendar through SS_ID and CALENDAR_ID.
 */
package jes.ioc.dao.bsys;

import java.util.List;

import jes.ioc.daoX.bsys.WorkDaysMapperDao;
import jes.ioc.entity.bsys.WorkCalendarKey;
import jes.ioc.entity.bsys.WorkDays;
import jes.ioc.entity.bsys.WorkDaysKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface WorkDaysMapper extends WorkDaysMapperDao{
    @Delete({
        "delete from jes_work_days",
        "where CALENDAR_ID = #{calendarId,jdbcType=VARCHAR}",
          "and DATE_VALUE = #{dateValue,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(WorkDaysKey key);

    int insertSelective(WorkDays record);

    @Select({
        "select",
        "CALENDAR_ID, DATE_VALUE, SS_ID, IS_WORK_DAY, DAY_INFO, DAY_OF_WEEK",
        "from jes_work_days",
        "where CALENDAR_ID = #{calendarId,jdbcType=VARCHAR}",
          "and DATE_VALUE = #{dateValue,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    WorkDays selectByPrimaryKey(WorkDaysKey key);

    /**
     * Changes only IS_WORK_DAY and leaves DAY_INFO and DAY_OF_WEEK as stored; returns 0 when the
     * date row does not exist, since no row is created.
     */
    @Update({
        "update jes_work_days",
        "set IS_WORK_DAY = #{isWorkDay,jdbcType=VARCHAR}",
          
        "where CALENDAR_ID = #{calendarId,jdbcType=VARCHAR}",
          "and DATE_VALUE = #{dateValue,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int updateWorkStateByPrimaryKey(WorkDays record);
    /**
	 * 根据主键更新工作日, 工作日说明
	 * @param record
	 * @return
	 */
    @Update({
        "update jes_work_days",
        "set IS_WORK_DAY = #{isWorkDay,jdbcType=VARCHAR},",
          "DAY_INFO = #{dayInfo,jdbcType=VARCHAR},",
          "DAY_OF_WEEK = #{dayOfWeek,jdbcType=DECIMAL}",
        "where CALENDAR_ID = #{calendarId,jdbcType=VARCHAR}",
          "and DATE_VALUE = #{dateValue,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(WorkDays record);
    
    /**
     * Overwrites the flag and the note but keeps DAY_OF_WEEK; a null dayInfo clears the stored
     * note.
     */
    @Update({
        "update jes_work_days",
        "set IS_WORK_DAY = #{isWorkDay,jdbcType=VARCHAR},",
          "DAY_INFO = #{dayInfo,jdbcType=VARCHAR}",
        
        "where CALENDAR_ID = #{calendarId,jdbcType=VARCHAR}",
          "and DATE_VALUE = #{dateValue,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int updateDaysByPrimaryKey(WorkDays record);

    
    @Select("select * from jes_work_days")
    @ResultMap("BaseResultMap")
    List<WorkDays> listWorkDays();
    
    /**
     * Returns every date row of one calendar in the database's order, or an empty list for a
     * calendar with no days.
     */
    @Select("select * from jes_work_days where CALENDAR_ID = #{calendarId,jdbcType=VARCHAR} " +
    		"and SS_ID = #{ssId,jdbcType=VARCHAR}")
    @ResultMap("BaseResultMap")
	List<WorkDays> workDays(WorkCalendarKey wg);
    
    /**
     * Deletes all dates of a calendar at once and returns how many rows were removed.
     */
    @Delete("delete from jes_work_days " +
    		"where SS_ID = #{ssId,jdbcType=VARCHAR} " +
    		"and CALENDAR_ID = #{calendarId,jdbcType=VARCHAR}")
	int deleteByCalendarKey(WorkCalendarKey wg);
}
