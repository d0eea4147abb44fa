/*
 * Lists PendingAttendanceMenuItem objects in the platform's one-line row, where ArrayAdapter fills
 * each row with the text returned by the item's toString.
 */
package com.alravio.slidingmenu.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.alravio.slidingmenu.model.PendingAttendanceMenuItem;

import java.util.ArrayList;

/**
 * A row per item, showing the item's values.
 */
public class PendingAttendanceAdapter extends ArrayAdapter<PendingAttendanceMenuItem> {

	public PendingAttendanceAdapter(Context context, ArrayList<PendingAttendanceMenuItem> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
