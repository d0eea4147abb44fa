/*
 * Lists FirstPageBatchMenuItem objects in the platform's one-line row, where ArrayAdapter fills
 * each row with the text returned by the item's toString.
 */
package com.alravio.slidingmenu.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.alravio.slidingmenu.model.FirstPageBatchMenuItem;

import java.util.ArrayList;

/**
 * A row per item, showing the item's values.
 */
public class FirstPageBatchMenuAdapter extends ArrayAdapter<FirstPageBatchMenuItem> {

	public FirstPageBatchMenuAdapter(Context context, ArrayList<FirstPageBatchMenuItem> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
