/*
 * One day of a work calendar: a workday flag, day info and day of week added to the
 * ssId/calendarId/dateValue key from WorkDaysKey. WorkDaysMapperDao returns these in pages.
 */
package jes.ioc.entity.bsys;

public class WorkDays extends WorkDaysKey {
    /**
     * The workday flag and the day of week are stored strings, and nothing derives either of them
     * from dateValue.
     */
    private String isWorkDay;

    private String dayInfo;

    private String dayOfWeek;

    public String getIsWorkDay() {
        return isWorkDay;
    }

    public void setIsWorkDay(String isWorkDay) {
        this.isWorkDay = isWorkDay;
    }

    public String getDayInfo() {
        return dayInfo;
    }

    public void setDayInfo(String dayInfo) {
        this.dayInfo = dayInfo;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }
}
