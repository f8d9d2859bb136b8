/*
 * Work calendar entity that adds a calendar name and a base type to the ssId/calendarId pair
 * inherited from WorkCalendarKey.
 */
package jes.ioc.entity.bsys;

public class WorkCalendar extends WorkCalendarKey {
    private String calendarName;

    /**
     * Free text; no set of values is enforced here.
     */
    private String baseType;

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public String getBaseType() {
        return baseType;
    }

    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }
}
