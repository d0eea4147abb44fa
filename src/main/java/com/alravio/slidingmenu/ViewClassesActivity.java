/*
 * Shows every attendance session of one subject for the current user and opens the absentee list
 * of the tapped session. onCreate reads the userId, subject code and id, class name and total
 * hours from the intent extras. It fetches the sessions on the main thread, reformats each date
 * and keeps only sessions whose class name contains the passed class name. A tap forwards the
 * session's id, date, period name and hours held to ShowAbsenteesActivity.
 */
package com.alravio.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.attendance.Constants;
import com.alravio.attendance.R;
import com.alravio.slidingmenu.adapter.BatchMenuAdapter;
import com.alravio.slidingmenu.model.BatchMenuItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main class for view attendance.
 * 1. Gets details of a particular section's attendance from php server.
 */
public class ViewClassesActivity extends AppCompatActivity {
	private ListView batchList;
	/**
	 * Created before the fetch so the adapter always receives a list, even when the request fails
	 * and the list stays empty.
	 */
	private ArrayList<BatchMenuItem> batchMenuItems;
	String phpUrl = Constants.phpUrl;
	String attendanceId, className, code, totHrsHeld, userId, subjectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_attendance_layout);
		// Permits the synchronous HTTP request in onCreate to run on the main thread, which the
		// default policy refuses.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		setTitle("Attendance Summary");

		batchList = (ListView) findViewById(R.id.batch_menu_items_id);
		batchMenuItems = new ArrayList<BatchMenuItem>();

		try {
			userId = getIntent().getExtras().getString("userId");
			code = getIntent().getExtras().getString("code");
			subjectId = getIntent().getExtras().getString("subjectId");
			className = getIntent().getExtras().getString("className");
			totHrsHeld = getIntent().getExtras().getString("totHrsHeld");
			
			((TextView)findViewById(R.id.classNameId1)).setText(className);
			((TextView)findViewById(R.id.subjcetCodeId)).setText(code);
			((TextView)findViewById(R.id.totHrsHeldId)).setText(totHrsHeld);
			
			String url = phpUrl+"?viewAttendanceStudent=true&userId="+userId+"&subjectId="+subjectId;
			HttpPost httppost = new HttpPost(url);
			InputStream inputStream = new DefaultHttpClient().execute(httppost).getEntity().getContent(); 
		   
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));        
			StringBuilder stringBuilder = new StringBuilder();        
			String line = null;        
			while ((line = bufferedReader.readLine()) != null) {            
				stringBuilder.append(line);            
			} 

			String result = stringBuilder.toString();
			JSONArray jarray = new JSONArray(result);
			
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject json_data = jarray.getJSONObject(i);
				BatchMenuItem batchmenuitem = new BatchMenuItem();
				
				String c_name = json_data.getString("class_name");
				String a_date;
				String attDate = json_data.getString("attendance_date");
				// A JSON null comes back from getString as the text null, so it is treated like a
				// missing date and shown blank.
				if(attDate == null || attDate.isEmpty() || attDate.equalsIgnoreCase("null")) {
					a_date = "";
				} else {
					// Convert the server date (yyyy-MM-dd) to dd-MM-yyyy for display
					try {
					    // Parsing reads yyyy-MM-dd and formatting writes dd-MM-yyyy, which swaps
					    // the day and year fields. Text that fails to parse leaves the date blank
					    // rather than aborting the whole list.
					    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					    Date date = format.parse(attDate);

					    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
					    a_date = formatter.format(date);
					}
					catch (Exception e) {
					    a_date="";
					}
				}
				
				String hoursHeld = json_data.getString("hours_held");
				String periodName = json_data.getString("period_name");
				String id = json_data.getString("id");
				
				batchmenuitem.setBatch_class(c_name);
				batchmenuitem.setDate(a_date);
				batchmenuitem.setHoursHeld(hoursHeld);
				batchmenuitem.setPeriodName(periodName);
				batchmenuitem.setAttendanceId(id);
				
				// This is a substring match: a row is kept when its class name contains the passed
				// one, so a className of "A" keeps both "A1" and "A2".
				if (c_name.contains(className)) {
					batchMenuItems.add(batchmenuitem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Please check your network connection", Toast.LENGTH_SHORT).show();
		}
		
		// Set after the try, so rows added before a failure still show, and an empty list shows
		// when the fetch fails outright.
		batchList.setAdapter(new BatchMenuAdapter(getApplicationContext(),batchMenuItems));
		
		batchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int itemPos, long id) {
				Intent intent = new Intent(ViewClassesActivity.this, ShowAbsenteesActivity.class);
				BatchMenuItem itmBatchMenuItem = (BatchMenuItem) batchList.getItemAtPosition(itemPos);
				
				// These four extras are the ones ShowAbsenteesActivity reads. The date passed is
				// the reformatted display text, not the server value.
				intent.putExtra("attendanceId", itmBatchMenuItem.getAttendanceId());
				intent.putExtra("dateTaken", itmBatchMenuItem.getDate());
				intent.putExtra("periodName", itmBatchMenuItem.getPeriodName());
				intent.putExtra("hoursHeld", itmBatchMenuItem.getHoursHeld());
				
				startActivity(intent);
			}
		});
	}
}
