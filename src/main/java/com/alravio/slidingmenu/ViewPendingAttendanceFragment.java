/*
 * Lists attendance held in the local SQLite store that is still to be uploaded, and lets the user
 * push it to the server. getAllRecords walks the cursor from getAllRecordsWithDuplicates and
 * builds one row per record with class, subject, a reordered date and start time. Tapping any row
 * opens a confirmation dialog. Its Update button runs SyncWithServerHelper.synchroniseWithServer
 * for the activity, reports the outcome in a toast and rebuilds the list from the store.
 */
package com.alravio.slidingmenu;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alravio.attendance.R;
import com.alravio.attendance.SQLiteHelper;
import com.alravio.attendance.SyncWithServerHelper;
import com.alravio.slidingmenu.adapter.PendingAttendanceAdapter;
import com.alravio.slidingmenu.model.BatchMenuItem;
import com.alravio.slidingmenu.model.PendingAttendanceMenuItem;

import java.util.ArrayList;

public class ViewPendingAttendanceFragment extends Fragment {
	private ListView pendingList;
	private ArrayList<BatchMenuItem> batchMenuItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.view_pending_attendance, container, false);

		try {
			ArrayList<PendingAttendanceMenuItem> batchesList = getAllRecords();

			pendingList = (ListView) rootView.findViewById(R.id.pending_attendance_list_id);
			pendingList.setAdapter(new PendingAttendanceAdapter(getActivity().getApplicationContext(),batchesList));

			pendingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int itemPos, long id) {
					Bundle bundle = new Bundle();

					PendingAttendanceMenuItem item = (PendingAttendanceMenuItem) pendingList.getItemAtPosition(itemPos);

					AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
							.setTitle("Synchronise with the server")
							.setMessage("Upload attendance to server")
							.setPositiveButton("Update", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A true result means syncing failed. Either way the list is
									// reloaded afterwards so that it reflects whatever the store
									// holds after the attempt.
									boolean hasError = SyncWithServerHelper.synchroniseWithServer(getActivity());

									if (hasError) {
										Toast.makeText(getActivity(), "Connection Problem, please try after some time.", Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(getActivity(), "Attendance Saved to server successfully.", Toast.LENGTH_LONG).show();
									}
									
									ArrayList<PendingAttendanceMenuItem> batchesList = getAllRecords();
									pendingList.setAdapter(new PendingAttendanceAdapter(getActivity().getApplicationContext(),batchesList));
								}
							}).setNegativeButton("Cancel", null).create();
					alertDialog.show();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Connection Problem, please try after some time.", Toast.LENGTH_LONG).show();
		}

		return rootView;
	}

	public ArrayList<PendingAttendanceMenuItem> getAllRecords() {
		ArrayList<PendingAttendanceMenuItem> arrList = new ArrayList<PendingAttendanceMenuItem>();
		SQLiteHelper handler = SQLiteHelper.getInstance(getActivity());

		Cursor cur = handler.getAllRecordsWithDuplicates();
		// On an empty cursor isAfterLast is already true, so the loop never runs and an empty list
		// is returned.
		cur.moveToFirst();
		
		while (!cur.isAfterLast()) {
			// Columns 2, 20, 23 and 24 are read by position, so they must match the column order
			// of the query behind getAllRecordsWithDuplicates.
			String attDate = cur.getString(2);
			String startTime = cur.getString(20);
			String className = cur.getString(23);
			String subjectName = cur.getString(24);
			
			PendingAttendanceMenuItem pendingItem = new PendingAttendanceMenuItem();
			pendingItem.setClassesName(className);
			pendingItem.setSubjectName(subjectName);
			
			// Reorder the colon-separated stored date into day/month/year
			String date = "";
			// Dates with fewer than three colon-separated parts stay blank; otherwise the first
			// three parts are reversed, so a:b:c becomes c/b/a.
			if (attDate != null && attDate.split(":").length > 2) {
				date = attDate.split(":")[2] + "/" + attDate.split(":")[1] + "/" + attDate.split(":")[0];
			}
			pendingItem.setDate(date);
			pendingItem.setTime(startTime);
			
			arrList.add(pendingItem);
			cur.moveToNext();
		}
		// Closing releases the cursor once every row has been copied into plain items.
		cur.close();
		
		return arrList;
	}
}
