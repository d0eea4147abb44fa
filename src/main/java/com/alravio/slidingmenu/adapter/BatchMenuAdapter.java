/*
 * Lists BatchMenuItem objects in the platform's one-line row, where ArrayAdapter fills each row
 * with the item's toString text.
 */
package com.alravio.slidingmenu.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.alravio.slidingmenu.model.BatchMenuItem;

import java.util.ArrayList;

/**
 * A row per item, showing the item's values.
 */
public class BatchMenuAdapter extends ArrayAdapter<BatchMenuItem> {

	public BatchMenuAdapter(Context context, ArrayList<BatchMenuItem> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
