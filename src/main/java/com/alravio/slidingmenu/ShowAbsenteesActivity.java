/*
 * Shows the absentees of one attendance record. onCreate reads the record id and its period, date
 * and hours from the intent extras and shows the last three in header labels. It then posts the id
 * to the server on the main thread and lists each returned student as register number with the
 * first name in brackets. An empty or "null" reply shows a no-absentees message instead. Any
 * failure along the way, from a missing extra to malformed JSON, ends in the network toast.
 */
package com.alravio.slidingmenu;

import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.attendance.Constants;
import com.alravio.attendance.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class to show the students absentees from server.
 * 1. Gets absentees register number and name from server and shows to user.
 */
public class ShowAbsenteesActivity extends AppCompatActivity {
	private ListView absenteesLV;
	String phpUrl = Constants.phpUrl;
	String attendanceId, periodName, dateTaken, hoursHeld, totalAbsentees;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_absentees_list); 
		// Lets the blocking HTTP call below run on the main thread; without it the platform's
		// default policy would reject network access there.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		
		absenteesLV = (ListView) findViewById(R.id.absentees_list_id);
		
		try {
			attendanceId = getIntent().getExtras().getString("attendanceId");
			periodName = getIntent().getExtras().getString("periodName");
			dateTaken = getIntent().getExtras().getString("dateTaken");
			hoursHeld = getIntent().getExtras().getString("hoursHeld");
			
			((TextView)findViewById(R.id.periodId)).setText(periodName);
			((TextView)findViewById(R.id.dateId)).setText(dateTaken);
			((TextView)findViewById(R.id.hoursHeldId)).setText(hoursHeld);
			
			// The record is selected only by the attendanceId query parameter, and the POST itself
			// carries no body.
			String url = phpUrl+"?viewAbsenteesList=true&attendanceId="+attendanceId; 
			HttpPost httppost = new HttpPost(url);
			InputStream inputStream = new DefaultHttpClient().execute(httppost).getEntity().getContent();
		   
		    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));        
		    StringBuilder stringBuilder = new StringBuilder();        
		    String line = null;        
		    // Lines are joined with no separator, which is enough because the whole reply is
		    // parsed as a single JSON value.
		    while ((line = bufferedReader.readLine()) != null) {            
		        stringBuilder.append(line);            
		    } 
		    
			String result = stringBuilder.toString();
			
			// The server signals that nobody was absent with an empty body or the literal text
			// null, and both are checked before any parsing.
			if (result.equalsIgnoreCase("null") || result.equalsIgnoreCase("")) {
				((TextView) findViewById(R.id.messageId)).setText("No absentees found");
			}
			else {
				JSONArray jarray = new JSONArray(result);
				String[] list = new String[jarray.length()];
				
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject json_data = jarray.getJSONObject(i);
					// Each row reads as register_no followed by first_name in brackets, so
					// register_no "R1" with first_name "N" becomes "R1 (N)".
					list[i] = json_data.getString("register_no") + " (" + json_data.getString("first_name") + ")";
				}
				
				((TextView) findViewById(R.id.totalAbsenteesId)).setText(String.valueOf(jarray.length()));
				
				absenteesLV.setAdapter(new ArrayAdapter<String>(this, R.layout.absentees_row, list));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Please check your network connection", Toast.LENGTH_SHORT).show();
		}
	}
}
