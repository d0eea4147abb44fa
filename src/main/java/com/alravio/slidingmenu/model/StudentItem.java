package com.alravio.slidingmenu.model;

/**
 * One student row of the attendance lists. A selected student is marked absent.
 */
public class StudentItem {
	private String regName;
	private String name;
	private int studentId;
	private boolean selected;

	public String getRegName() {
		return regName;
	}

	public void setRegName(String regName) {
		this.regName = regName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** ArrayAdapter shows this text in the row. */
	public String toString() {
		return regName;
	}
}
