/*
 * Subsystem ID and calendar ID that WorkCalendar inherits. Unlike the other key classes, it has
 * only the implicit no-argument constructor, so both fields are set through setters.
 */
package jes.ioc.entity.bsys;

public class WorkCalendarKey {
    private String ssId;

    private String calendarId;

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }
}
