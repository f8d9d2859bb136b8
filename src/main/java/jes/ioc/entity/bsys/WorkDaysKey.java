/*
 * Key of one calendar day: subsystem ID, calendar ID and date value, inherited by WorkDays.
 */
package jes.ioc.entity.bsys;

public class WorkDaysKey {
    private String calendarId;

    /**
     * A String, so any ordering or range comparison is textual unless the caller parses it.
     */
    private String dateValue;

    private String ssId;

    public WorkDaysKey() {
    	super();
    }
    
    /**
     * Arguments are ssId, calendarId, dateValue, which is not the order the fields are declared
     * in. All three are String, so a call with the arguments out of order still compiles.
     */
    public WorkDaysKey(String ssId, String calendarId, String dateValue) {
		super();
		this.ssId = ssId;
		this.calendarId = calendarId;
		this.dateValue = dateValue;
	}

	public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public String getDateValue() {
        return dateValue;
    }

    public void setDateValue(String dateValue) {
        this.dateValue = dateValue;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }
}
