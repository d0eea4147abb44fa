/*
 * Shows each StudentItem as a multiple-choice row whose check mark mirrors the item's selected
 * flag. getView sets the mark from the item on every bind, because a recycled row would otherwise
 * keep another student's mark. A tap flips the flag and the mark together. getStudentList returns
 * the same list the adapter shows, so callers read the selections from it.
 */
package com.alravio.slidingmenu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.alravio.slidingmenu.model.StudentItem;

import java.util.ArrayList;

/**
 * A row per student with a check box; a checked student is selected, that is, absent.
 */
public class StudentListAdapter extends ArrayAdapter<StudentItem> {

	private ArrayList<StudentItem> studentList;

	public StudentListAdapter(Context context, ArrayList<StudentItem> studentList) {
		super(context, android.R.layout.simple_list_item_multiple_choice, studentList);
		this.studentList = studentList;
	}

	public ArrayList<StudentItem> getStudentList() {
		return studentList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
		final StudentItem student = getItem(position);
		row.setChecked(student.isSelected());
		// Each bind replaces the row's listener, so a recycled row always toggles the student now
		// bound to it.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				student.setSelected(!student.isSelected());
				row.setChecked(student.isSelected());
			}
		});
		return row;
	}
}
