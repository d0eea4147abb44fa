/*
 * Lists the classes and subjects of the signed-in user and opens the attendance summary for the
 * one tapped. onCreateView inflates the layout and starts GetAttendanceInfo. That task shows a
 * blocking progress dialog, fetches a JSON array off the main thread for the hosting activity's
 * userId extra, fills batchMenuItems1 and then hands the list to the adapter. A tap copies the
 * row's subject code, subject id, class name and hours held, plus the userId, into the extras for
 * ViewClassesActivity.
 */
package com.alravio.slidingmenu;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alravio.attendance.Constants;
import com.alravio.attendance.R;
import com.alravio.slidingmenu.adapter.FirstPageBatchMenuAdapter;
import com.alravio.slidingmenu.model.FirstPageBatchMenuItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class for setting the fragment view when the menu item "View Attendance" is selected.
 * 1. Includes an AsyncTask for getting the Classes and subjects details from php server
 */
public class ViewAttendanceFragment extends Fragment {
	private ListView batchList;
	/**
	 * Built in doInBackground and read in onPostExecute. A new list is created on each fetch, and
	 * the adapter receives it only when the task reports success.
	 */
	ArrayList<FirstPageBatchMenuItem> batchMenuItems1;
	/**
	 * Created and shown in onPreExecute and dismissed in onPostExecute, so it exists before the
	 * result arrives.
	 */
	ProgressDialog pd;
	String phpUrl = Constants.phpUrl;
	String userId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.view_attendance_first_page, container, false);

		batchList = (ListView) rootView.findViewById(R.id.first_page_menu_items_id);

		// The click listener below is attached at once, but rows only appear once the task's
		// onPostExecute sets the adapter.
		new GetAttendanceInfo().execute();

		batchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int itemPos, long id) {
				Bundle bundle = new Bundle();

				FirstPageBatchMenuItem item = (FirstPageBatchMenuItem) batchList.getItemAtPosition(itemPos);

				// userId is read again from the activity's intent rather than from the field the
				// task sets.
				bundle.putString("userId", getActivity().getIntent().getExtras().getString("userId"));
				bundle.putString("code", item.getSubjectCode());
				bundle.putString("subjectId", item.getSubjectId());
				bundle.putString("className", item.getClassName());
				bundle.putString("totHrsHeld", item.getTotalHoursHeld());

				Intent nextActivity = new Intent(getActivity(), ViewClassesActivity.class);
				nextActivity.putExtras(bundle);
				startActivity(nextActivity);
			}
		});

		return rootView;
	}
	
	/**
	 *	GetAttendanceInfo class for getting the Classes and subjects details from php server. 
	 */
	class GetAttendanceInfo extends AsyncTask<String, Void, String> {
		/**
		 * Runs off the main thread and returns success or failed. Any exception, whether from the
		 * network, a missing extra or a missing JSON key, ends as failed.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				batchMenuItems1 = new ArrayList<FirstPageBatchMenuItem>();
				String data = "";
				userId = getActivity().getIntent().getExtras().getString("userId");
				String url = phpUrl+"?viewAttendanceStudentFirst=true&userId="+userId;

				Log.i("url: ", url);
				HttpPost httppost = new HttpPost(url);
				InputStream inputStream = new DefaultHttpClient().execute(httppost).getEntity().getContent();
	   
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));        

				String line = null;        
				while ((line = bufferedReader.readLine()) != null) {            
					// Concatenation joins the lines with no separator, which is enough for parsing
					// the reply as one JSON array.
					data += line;            
				} 
				
				// A reply that is not a JSON array, including an empty one, throws here and the
				// task reports failed.
				JSONArray jarray = new JSONArray(data);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject json_data = jarray.getJSONObject(i);
					FirstPageBatchMenuItem batchMenuItem = new FirstPageBatchMenuItem();

					batchMenuItem.setClassName(json_data.getString("class_name"));
					batchMenuItem.setSubjectCode(json_data.getString("code"));
					batchMenuItem.setSubjectId(json_data.getString("subject_id"));
					batchMenuItem.setTotalHoursHeld(json_data.getString("hours_held"));

					batchMenuItems1.add(batchMenuItem);
				}
				Log.i("Att List", batchMenuItems1.toString()); 
			} catch (Exception e) {
				Log.e("...", e.toString());
				return "failed";
			}
			return "success";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before the result is checked, so the dialog closes on both outcomes.
			pd.dismiss();
			if (result.equals("success")) {
				batchList.setAdapter(new FirstPageBatchMenuAdapter(getActivity().getApplicationContext(),batchMenuItems1));
			} else if (result.equals("failed")) {
				Toast.makeText(getActivity(), "No Data", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading...");
			pd.setCancelable(false);
			pd.show();
		}
	}
}
