package com.alravio.slidingmenu.model;

/**
 * One attendance entry of a class and subject: its date, periods and hours.
 */
public class BatchMenuItem {
	private String batch_class;
	private String date;
	private String hoursHeld;
	private String periodName;
	private String attendanceId;

	public void setBatch_class(String batch_class) {
		this.batch_class = batch_class;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHoursHeld() {
		return hoursHeld;
	}

	public void setHoursHeld(String hoursHeld) {
		this.hoursHeld = hoursHeld;
	}

	public String getPeriodName() {
		return periodName;
	}

	public void setPeriodName(String periodName) {
		this.periodName = periodName;
	}

	public String getAttendanceId() {
		return attendanceId;
	}

	public void setAttendanceId(String attendanceId) {
		this.attendanceId = attendanceId;
	}

	/** ArrayAdapter shows this text in the row. */
	public String toString() {
		return date + "  " + batch_class + "\n" + periodName + "  Hours: " + hoursHeld;
	}
}
