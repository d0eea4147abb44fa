package com.alravio.slidingmenu.model;

/**
 * A class and subject the teacher has taken attendance for, with the hours held so far.
 */
public class FirstPageBatchMenuItem {
	private String className;
	private String subjectCode;
	private String subjectId;
	private String totalHoursHeld;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSubjectCode() {
		return subjectCode;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getTotalHoursHeld() {
		return totalHoursHeld;
	}

	public void setTotalHoursHeld(String totalHoursHeld) {
		this.totalHoursHeld = totalHoursHeld;
	}

	/** ArrayAdapter shows this text in the row. */
	public String toString() {
		return className + " - " + subjectCode + "\nHours held: " + totalHoursHeld;
	}
}
