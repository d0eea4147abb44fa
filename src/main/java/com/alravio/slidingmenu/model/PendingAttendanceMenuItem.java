package com.alravio.slidingmenu.model;

/**
 * An attendance entry that is saved on the device and not yet on the server.
 */
public class PendingAttendanceMenuItem {
	private String classesName;
	private String subjectName;
	private String date;
	private String time;

	public void setClassesName(String classesName) {
		this.classesName = classesName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/** ArrayAdapter shows this text in the row. */
	public String toString() {
		return classesName + " - " + subjectName + "\n" + date + "  " + time;
	}
}
