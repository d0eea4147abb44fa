/*
 * Lets a teacher pick one of three ways to enter attendance: by the timetable slot at the current
 * server time, by picking a class by hand, or, when a schedule id is given, for an
 * interdisciplinary course. onCreate reads the user and schedule ids from the intent and calls
 * getDateTime once, which fills the date and time fields that every button handler later passes
 * on. The timetable handler folds the server's slot rows into the shared fields and maps and
 * checks that they agree. It then calls setAddPeriods and setAddTeachers, which make further
 * requests and add to periodHoursHeld, before it starts the entry screen. Every request is a
 * blocking HttpPost on the calling thread, with its parameters in the URL query and the body read
 * as ISO-8859-1 text.
 */
package com.alravio.attendance;

import android.content.Intent;
import android.graphics.Color;
import android.net.ParseException;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The button handlers share all state through the fields below, and the timetable handler resets
 * most of them on each press.
 */
public class ChooseAttendanceType extends AppCompatActivity {
    
	/**
	 * iButton exists only when scheduleId is not the string "null"; otherwise it stays null and
	 * gets no listener.
	 */
	Button ttButton, mButton, iButton;
    /**
     * Base endpoint; each request adds its own query string, such as "?currentYear=true", to it.
     */
    String phpUrl = Constants.phpUrl;
    String userId, userName;
    /**
     * Rebuilt on each timetable press as zero-padded HH:mm:ss from the server time fields.
     */
    StringBuilder time;
    /**
     * Set once by getDateTime in onCreate and never refreshed, so later presses still send the
     * time at which the screen opened; they stay 0 if that request fails.
     */
    private int mYear, mMonth, mDay, mHour, mMinute, mSecond;
    /**
     * Results of setAddPeriods and setAddTeachers, passed on as extras; either can be null.
     */
    String[] adPeriod, adTeacher;
    /**
     * Key is the part after "__" of a row's period, value is a comma-joined list of the parts
     * before it; rows "12__3" and "15__3" give "3" -> "12,15".
     */
    HashMap<String, String> adPeriodMapNew = new HashMap<String, String>();
    /**
     * Same key as adPeriodMapNew; the first totalHours seen for a key is kept, and later rows and
     * setAddPeriods only add keys that are missing.
     */
    HashMap<String, String> periodHoursHeld = new HashMap<String, String>();
    /**
     * subject, batch, activity and period are cleared on each timetable press, but isOpt,
     * attTypeId and timeOut keep the last row's values; timeOut "0" is the only value that lets
     * entry go ahead.
     */
    String dayOfWeek, subject = null, attTypeId = null, batch = null, activity = null, period = null, 
    		isOpt = null, timeOut = "0";
    /**
     * Distinct "class" strings of the rows, in the order they first appear.
     */
    ArrayList<String> classList = new ArrayList<String>();
    /**
     * Key is "groupId__groupName", value is the distinct subjects of that group; only one key is
     * ever accepted, and a second distinct group sets error 30.
     */
    HashMap<String, List<String>> subjectCodeGroupMap = new HashMap<>();
    /**
     * Distinct batches seen in grouped rows.
     */
    ArrayList<String> batchList = new ArrayList<>();
    /**
     * Subject to batch for grouped rows; within the repeated-group branch the first batch for a
     * subject wins.
     */
    HashMap<String, String> subjectBatchMap = new HashMap<>();
    /**
     * Slot 0 holds the "--Select--" entry, followed by one label per course from getInterSubject.
     */
    String[] courseName;
    /**
     * Key is the part of a row's class before "__", value is the distinct period ids (part before
     * "__") for that class.
     */
    HashMap<String, ArrayList<String>> periodMap = new HashMap<>();
    /**
     * The literal string "null" hides the interdisciplinary button and its listener; the value is
     * never read as a real null.
     */
    String scheduleId;
    /**
     * Course label to "id_subjectId"; filled by getInterSubject and never cleared, so entries pile
     * up over repeated presses.
     */
    HashMap<String, String> interSubjectMap = new HashMap<String, String>();
    /**
     * Course label to "start_end", filled alongside interSubjectMap.
     */
    HashMap<String, String> interSubjectTimeMap = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.chooseatttype);
        
        // permitAll lets the synchronous network calls below run on the UI thread, which blocks
        // until each server reply arrives.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy); 
        
        // The intent must carry extras, and scheduleId must be non-null because it is compared at
        // two places below.
        userId = getIntent().getExtras().getString("userId");
        userName = getIntent().getExtras().getString("user_name");
        scheduleId = getIntent().getExtras().getString("scheduleId");

        ttButton = (Button)findViewById(R.id.cbutton1);
        mButton = (Button)findViewById(R.id.cbutton2);

        // The interdisciplinary button is built in code and appended to linearLayout15 with 35px
        // side margins, 15px above and 30px below.
        if (!scheduleId.equalsIgnoreCase("null")) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout15);
            iButton = new Button(ChooseAttendanceType.this);
            iButton.setBackgroundResource(R.drawable.custom_button_selector);
            iButton.setText("Inter Desciplinary");
            iButton.setTextSize(15);
            iButton.setHeight(60);
            iButton.setTextColor(Color.WHITE);
            iButton.setWidth(150);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            int topMargin = 15;
            int bottomMargin = 30;
            params.setMargins(35,topMargin,35,bottomMargin);

            iButton.setLayoutParams(params);
            ll.addView(iButton);
        }
        // Must run before any handler fires, because all three read the time fields and dayOfWeek
        // that it sets.
        getDateTime();
    	
    	ttButton.setOnClickListener(new OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				// Pads each unit to two digits, so 9:5:7 becomes "09:05:07".
				String hourString = String.valueOf(mHour);
				String minString = String.valueOf(mMinute);
				String secString = String.valueOf(mSecond);

				if(mHour<10)
				{
					hourString="0"+mHour;
				}
				if(mMinute<10)
				{
					minString="0"+mMinute;
				}
				if(mSecond<10)
				{
					secString="0"+mSecond;
				}
				
				time = new StringBuilder().append(hourString).append(":").append(minString).append(":").append(secString);
				
				try
				{
					// Asks for the slots of this user at this time and weekday.
					String phpUrl1 = phpUrl+"?fromTimeTable=true&time="+time.toString()+"&day="+dayOfWeek+
							"&userId="+userId;
					Log.i("fromTimeTable", ""+phpUrl1);
					HttpPost httppost = new HttpPost(phpUrl1);
	                
	                HttpClient httpc = new DefaultHttpClient();
	                String result = null;
	                try
	                {
	                	HttpResponse response = httpc.execute(httppost);
	                	HttpEntity entity = response.getEntity();
	                	InputStream is = entity.getContent();
	                	// The reader decodes as ISO-8859-1 with an 8-character buffer.
	                	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
	                	StringBuilder sb = new StringBuilder();
	                	// The first line is appended without a check, so an empty body also turns
	                	// into "null\n", the same as a body that is just "null".
	                	sb.append(reader.readLine() + "\n");
	                	String line = "0";
	                	// Every line gets a trailing newline, which is why the checks compare with
	                	// "null\n".
	                	while ((line = reader.readLine()) != null) {sb.append(line + "\n");}
	                	is.close();
	                	result=sb.toString();
	                }
	                catch (Exception e) {e.printStackTrace();result = null;}

	                // number of rows read (up to the two that the check below needs), overwritten by an
	                // error code (10..30) for a bad time table setting
	                int count = 0;
	                // Resetting here means the results of one press never leak into the next.
	                classList = new ArrayList<>();
	                period = null;
	                // nothing of an earlier press is kept
	                subject = null;
	                activity = null;
	                batch = null;
	                subjectCodeGroupMap = new HashMap<>();
	                batchList = new ArrayList<>();
	                subjectBatchMap = new HashMap<>();
	                periodMap = new HashMap<>();
	                // Parses only when the body is more than a bare "null"; otherwise count stays
	                // 0 and subject stays null.
	                if(!result.equalsIgnoreCase("null\n"))
	                {
		                try
			            {
		                	// Each element is one slot row with subject, period, class, batch,
		                	// activity, timeout and grouping fields.
		                	JSONArray jArray = new JSONArray(result);
			    			adPeriodMapNew = new HashMap<String,String>();
			    			periodHoursHeld = new HashMap<String, String>();
			    			for(int i=0; i<jArray.length();i++)
			                {
			                	JSONObject json = jArray.getJSONObject(i);
			                	// Holds count at 2 or below, so 0 means no rows, 1 means one row
			                	// and 2 means several; an error code already set is above 2 and
			                	// stays unless a later check writes another.
			                	if(count < 2)
			                		count++;
			                	// org.json's getString gives the text "null" for a JSON null, so
			                	// the text comparison is what catches ungrouped rows.
			                	if(json.getString("subject_code_group_id") == null || 
			                			json.getString("subject_code_group_id").equalsIgnoreCase("null"))
			                	{
			                		// An ungrouped row after a grouped one is an error; between
			                		// ungrouped rows the last row's scalar fields win, while the
			                		// lists and maps collect from all of them.
			                		if(!subjectCodeGroupMap.isEmpty())
			    					{
			    						count = 30;
			    					}
			    					else
			    					{
			    						subject = json.getString("subject");
			    						isOpt = json.getString("is_optional_subject");
			    						attTypeId = json.getString("attendance_type_id");
			    						period = json.getString("period");
			    						String totalHours = json.getString("totalHours");
			    						
			    						// Period strings must contain "__"; without it the index
			    						// throws, and only the outer catch at the end of the
			    						// handler logs it.
			    						if(!adPeriodMapNew.containsKey(period.split("__")[1]))
		    							{
			    							String values = period.split("__")[0];
			    							adPeriodMapNew.put(period.split("__")[1], values);
		    							}
		    							else
		    							{
		    								String values = adPeriodMapNew.remove(period.split("__")[1]) + "," +
		    										period.split("__")[0];
		    								adPeriodMapNew.put(period.split("__")[1], values);
		    							}
			    						if(!periodHoursHeld.containsKey(period.split("__")[1]))
			    						{
			    							periodHoursHeld.put(period.split("__")[1], totalHours);
			    						}
			    						
			    						// Read from each row, so the last row decides whether
			    						// entry is allowed.
			    						timeOut = json.getString("timeout");
			    						if(json.getString("activity") != null && !json.getString("activity").
												equalsIgnoreCase("null"))
			    						{
			    							activity = json.getString("activity");
			    						}
			    						if(json.getString("batch") != null && !json.getString("batch").
			    								equalsIgnoreCase("null"))
			    						{
			    							batch = json.getString("batch");
			    						}
			    						if(!classList.contains(json.getString("class")))
			    						{
			    							classList.add(json.getString("class"));
			    						}
			    						// periodsOf hands back the stored list or a new one, and
			    						// the put below stores it under the class id.
			    						ArrayList<String> p = periodsOf(json.getString("class"));
			    						String periodId = period.split("__")[0];
			    						if(!p.contains(periodId))
			    						{
			    							p.add(periodId);
			    						}
			    						String className = json.getString("class");
			    						periodMap.put(className.split("__")[0], p);
			    					}
			                	}
			    				else
			    				{
			    					// Grouped row; the group is keyed by "id__name".
			    					if(!subjectCodeGroupMap.containsKey(json.getString("subject_code_group_id") 
				    						+ "__" + json.getString("subject_group_name")))
				    				{
				    					// The first group's first row fills the same fields as an
				    					// ungrouped row, and also records its batch.
				    					if(subjectCodeGroupMap.isEmpty())
				    					{
				    						List<String> subjectList = new ArrayList<>();
				    						subjectList.add(json.getString("subject"));
				    						subjectCodeGroupMap.put(json.getString("subject_code_group_id") + "__" +
				    								json.getString("subject_group_name"), subjectList);
				    						subject = json.getString("subject");
				    						isOpt = json.getString("is_optional_subject");
				    						attTypeId = json.getString("attendance_type_id");
				    						period = json.getString("period");
				    						String totalHours = json.getString("totalHours");
				    						
				    						if(!adPeriodMapNew.containsKey(period.split("__")[1]))
			    							{
				    							String values = period.split("__")[0];
				    							adPeriodMapNew.put(period.split("__")[1], values);
			    							}
			    							else
			    							{
			    								String values = adPeriodMapNew.remove(period.split("__")[1]) + "," +
			    										period.split("__")[0];
			    								adPeriodMapNew.put(period.split("__")[1], values);
			    							}
				    						if(!periodHoursHeld.containsKey(period.split("__")[1]))
				    						{
				    							periodHoursHeld.put(period.split("__")[1], totalHours);
				    						}
				    						
				    						timeOut = json.getString("timeout");
			    							if(json.getString("activity") != null && !json.getString("activity").
													equalsIgnoreCase("null"))
			    							{
			    								activity = json.getString("activity");
			    							}
				    						if(json.getString("batch") != null && !json.getString("batch").
				    								equalsIgnoreCase("null"))
				    						{
				    							batch = json.getString("batch");
				    							if(!batchList.contains(json.getString("batch")))
				    							{
				    								batchList.add(json.getString("batch"));
				    							}
				    							subjectBatchMap.put(json.getString("subject"), json.getString("batch"));
				    						}
				    						if(!classList.contains(json.getString("class")))
				    						{
				    							classList.add(json.getString("class"));
				    						}
				    						ArrayList<String> p = periodsOf(json.getString("class"));
				    						String periodId = period.split("__")[0];
				    						if(!p.contains(periodId))
				    						{
				    							p.add(periodId);
				    						}
				    						String className = json.getString("class");
				    						periodMap.put(className.split("__")[0], p);
				    					}
				    					else
				    					{
				    						// A second, different group in the same slot.
				    						count = 30;
				    					}
				    				}
				    				else
				    				{
				    					// Repeated row of the known group: its subject joins the
				    					// group list, and its settings are compared with those of
				    					// the first row.
				    					List<String> subjectList = subjectCodeGroupMap.get(json.getString("subject_"
				    							+ "code_group_id")+"__"+json.getString("subject_group_name"));
				    					if(!subjectList.contains(json.getString("subject")))
		    							{
		    								subjectList.add(json.getString("subject"));
		    							}
				    					// subject becomes the group key, which setAddPeriods and
				    					// setAddTeachers later look up in subjectCodeGroupMap.
				    					subject = json.getString("subject_code_group_id") + "__" + 
				    							json.getString("subject_group_name");
				    					period = json.getString("period");
				    					String totalHours = json.getString("totalHours");
				    					
				    					if(!adPeriodMapNew.containsKey(period.split("__")[1]))
		    							{
				    						String values = period.split("__")[0];
		    								adPeriodMapNew.put(period.split("__")[1], values);
		    							}
		    							else
		    							{
		    								String values = adPeriodMapNew.remove(period.split("__")[1]) + "," +
		    										period.split("__")[0];
		    								adPeriodMapNew.put(period.split("__")[1], values);
		    							}
				    					if(!periodHoursHeld.containsKey(period.split("__")[1]))
			    						{
			    							periodHoursHeld.put(period.split("__")[1], totalHours);
			    						}
				    					
				    					// The checks run in the order 10, 15, 20, 25, so when
				    					// several settings differ the last one wins; differing
				    					// timeout and attendance type give 25.
				    					if(!isOpt.equalsIgnoreCase(json.getString("is_optional_subject")))
				    					{
				    						count = 10;
				    					}
				    					// Activity is compared only when both the first row and
				    					// this row have one.
				    					if(activity!=null && (!json.getString("activity").
				    							equalsIgnoreCase("null") && 
				    							!activity.equalsIgnoreCase(json.getString("activity"))))
				    					{
				    						count = 15;
				    					}
				    					if(!timeOut.equalsIgnoreCase(json.getString("timeout")))
				    					{
				    						count = 20;
				    					}

				    					if(!attTypeId.equalsIgnoreCase(json.getString("attendance_type_id")))
				    					{
				    						count = 25;
				    					}
				    					
				    					if(json.getString("batch") != null && !json.getString("batch").
				    								equalsIgnoreCase("null"))
				    					{
				    						// With several grouped rows the single batch extra is
				    						// cleared, and the batches travel in batchList and
				    						// subjectBatchMap instead.
				    						batch = null;
				    						if(!batchList.contains(json.getString("batch")))
				    						{
				    							batchList.add(json.getString("batch"));
				    						}
				    						if(!subjectBatchMap.containsKey(json.getString("subject")))
				    						{
				    							subjectBatchMap.put(json.getString("subject"), json
				    									.getString("batch"));
				    						}
				    					}
			    						if(!classList.contains(json.getString("class")))
			    						{
			    							classList.add(json.getString("class"));
			    						}
			    						ArrayList<String> p = periodsOf(json.getString("class"));
			    						String periodId = period.split("__")[0];
			    						if(!p.contains(periodId))
			    						{
			    							p.add(periodId);
			    						}
			    						String className = json.getString("class");
			    						periodMap.put(className.split("__")[0], p);
				    					// Stores the same list object again; it was already
				    					// changed in place above.
				    					subjectCodeGroupMap.put(json.getString("subject_code_group_id") + "__" + 
				    							json.getString("subject_group_name"), subjectList);
				    				}
			    				}
			                }
			    		}
			        	catch (JSONException e) {Toast.makeText(getBaseContext(), 
			        			"Error while retrieving time table...", Toast.LENGTH_LONG).show();}
			        	catch (ParseException e) {e.printStackTrace();}
	                }
			
	                // With zero or one row, the non-empty group collections become null, so the
	                // entry screen gets null extras and setAdd* take their single-subject branch
	                // with subject as it stands.
	                if(count <= 1)
	                {
	                	if(!subjectCodeGroupMap.isEmpty())
	                	{
	                		subjectCodeGroupMap = null;
	                	}
	                	if(!batchList.isEmpty())
	                	{
	                		batchList = null;
	                	}
	                	if(!subjectBatchMap.isEmpty())
	                	{
	                		subjectBatchMap = null;
	                	}
	                }
	                // Any error code stops the flow with a toast naming the setting that differs
	                // between rows.
	                if(count == 10)
	                {
	                	Toast.makeText(getBaseContext(), "Time Table Setting Errors. Optional Subjects", Toast.LENGTH_LONG).show();
	                }
	                else if(count == 15)
	                {
	                	Toast.makeText(getBaseContext(), "Time Table Setting Errors. Activity", Toast.LENGTH_LONG).show();
	                }
	                else if(count == 20)
	                {
	                	Toast.makeText(getBaseContext(), "Time Table Setting Errors. TimeOut", Toast.LENGTH_LONG).show();
	                }
	                else if(count == 25)
	                {
	                	Toast.makeText(getBaseContext(), "Time Table Setting Errors. Attendance Type.", Toast.LENGTH_LONG).show();
	                }
	                else if(count == 30)
	                {
	                	Toast.makeText(getBaseContext(), "Time Table Setting Errors.", Toast.LENGTH_LONG).show();
	                }
	                else
	                {
	                    // subject is null when no row was read, for example for a bare "null"
	                    // body.
	                    if(subject != null)
	                    {
	                    if(timeOut.equalsIgnoreCase("0"))
	                    {
		                	// Must come before the extras are built, because setAddPeriods also
		                	// adds entries to periodHoursHeld, which is sent below.
		                	adPeriod = setAddPeriods(subject, classList, dayOfWeek, time.toString(), userId);
		                	adTeacher = setAddTeachers(subject, classList, dayOfWeek, userId);
		                	Intent i = new Intent(ChooseAttendanceType.this, ttAttendanceEntry.class);
		                	i.putExtra("user_name", userName);
		                	i.putExtra("userId", userId);
		                	i.putExtra("time", time.toString());
		                	i.putExtra("subject", subject);
		                	i.putExtra("isOpt", isOpt);
		                	i.putExtra("attTypeId", attTypeId);
		                	i.putExtra("activity", activity);
		                	i.putExtra("batch", batch);
		                	// The lists and maps go in as Serializable extras; the group ones may
		                	// be null after the check above.
		                	i.putExtra("classList", classList);
		                	i.putExtra("period", period);
		                	i.putExtra("mHour", mHour);
		                	i.putExtra("mMinute", mMinute);
		                	i.putExtra("mSecond", mSecond);
		                	i.putExtra("mYear", mYear);
		                	i.putExtra("mMonth", mMonth);
		                	i.putExtra("mDay", mDay);
		                	i.putExtra("adPeriod", adPeriod);
		                	i.putExtra("adTeacher", adTeacher);
		                	i.putExtra("adPeriodMapNew", adPeriodMapNew);
		                	i.putExtra("subjectCodeMap", subjectCodeGroupMap);
		                	i.putExtra("batchSubjectMap", subjectBatchMap);
		                	i.putExtra("batchList", batchList);
		                	i.putExtra("periodMap", periodMap);
		                	i.putExtra("periodHoursHeld", periodHoursHeld);
		                	startActivity(i);
	                    }
		                else
		                {
		                	Toast.makeText(getApplicationContext(), "Permitted time for Attendance Entry is Over...", 
									Toast.LENGTH_LONG).show();
		                }
	                    
	                    }
	                    else
	                    {
	                    	Toast.makeText(getApplicationContext(), "No Time Tables are defined for this time...",
	                    			Toast.LENGTH_LONG).show();
	                    }
	                    
	                }
				}
	            catch(Exception e) {Log.e("log_tag", "Error in http connection"+e.toString());}
			}
    	});
    	
    	mButton.setOnClickListener(new OnClickListener() 
    	{
			@Override
			public void onClick(View v) {
				// year is null when the request or parse fails, and then it is sent as the text
				// "null" in the query.
				String currentYear = getCurrentYear();
    			boolean hasClass = getClass(userId, currentYear);

        		if(hasClass== true)
        		{
        			Intent i = new Intent(ChooseAttendanceType.this, AttendanceEntry.class);
                	i.putExtra("user_name", userName);
                	i.putExtra("userId", userId);
                	i.putExtra("mHour", mHour);
                	i.putExtra("mMinute", mMinute);
                	i.putExtra("mSecond", mSecond);
                	i.putExtra("mYear", mYear);
                	i.putExtra("mMonth", mMonth);
                	i.putExtra("mDay", mDay);
                	i.putExtra("dayOfWeek", dayOfWeek);
                	startActivity(i);
        		}
        		else
        		{
        			Toast.makeText(getApplicationContext(), "No Class are defined for you...", 
        					Toast.LENGTH_LONG).show();
        		}
			}
			
			// Only checks that the reply is present and not a bare "null"; the class data itself
			// is not parsed here.
			private boolean getClass(String userId, String currentYear)
			{
				String result = null;
				try
				{
					String phpUrl1 = phpUrl+"?teacherclasses=true&userId="+userId+"&year="+currentYear;
					HttpPost httppost = new HttpPost(phpUrl1);
	                
	                HttpClient httpc = new DefaultHttpClient();
	                try
	                {
	                	HttpResponse response = httpc.execute(httppost);
	                	HttpEntity entity = response.getEntity();
	                	InputStream is = entity.getContent();
	                	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
	                	StringBuilder sb = new StringBuilder();
	                	sb.append(reader.readLine() + "\n");
	                	String line = "0";
	                	while ((line = reader.readLine()) != null) {sb.append(line + "\n");}
	                	is.close();
	                	result=sb.toString();
	                }
	                catch (Exception e) {e.printStackTrace();}
				}
	            catch(Exception e) {Log.e("log_tag", "Error in http connection"+e.toString());}
				// An empty body also yields false, because it was read as "null\n".
				return result != null && !result.equalsIgnoreCase("null\n");
			}
    	});

        // Same condition as the one that created iButton, so the listener is set only on a button
        // that exists.
        if (!scheduleId.equalsIgnoreCase("null")) {
            iButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Fills courseName and both inter maps before they are put into the intent.
                    boolean permission = getInterSubject();
                    if (permission) {
                        Intent i = new Intent(ChooseAttendanceType.this, IntrDescAttendanceEntry.class);
                        i.putExtra("user_name", userName);
                        i.putExtra("userId", userId);
                        i.putExtra("mHour", mHour);
                        i.putExtra("mMinute", mMinute);
                        i.putExtra("mSecond", mSecond);
                        i.putExtra("mYear", mYear);
                        i.putExtra("mMonth", mMonth);
                        i.putExtra("mDay", mDay);
                        i.putExtra("interSubjectMap", interSubjectMap);
                        i.putExtra("courseName", courseName);
                        i.putExtra("interSubjectTimeMap", interSubjectTimeMap);
                        startActivity(i);
                    }
                    else{
                        Toast.makeText(getBaseContext(), "There are no courses found...",
                                Toast.LENGTH_LONG).show();
                    }

                }
            });
        }
    }


    /**
     * Fetches this user's interdisciplinary courses, builds the picker labels and maps, and
     * returns true only when the array has at least one entry.
     */
    protected boolean getInterSubject() {
        boolean result1 = false;
        String result = null;
        try
        {
            String phpUrl1 = phpUrl+"?interdescSubjects=true&userId="+userId;
            HttpPost httppost = new HttpPost(phpUrl1);
            Log.i("interdescSubjects", ""+httppost);

            HttpClient httpc = new DefaultHttpClient();
            try
            {
                HttpResponse response = httpc.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                sb.append(reader.readLine() + "\n");
                String line = "0";
                while ((line = reader.readLine()) != null) {sb.append(line + "\n");}
                is.close();
                result=sb.toString();
            }
            catch (Exception e) {e.printStackTrace();}
        }
        catch(Exception e) {Log.e("log_tag", "Error in http connection"+e.toString());}

        // null means reading failed; a bare "null" body goes on to the parse, fails it, and falls
        // into the JSON catch, which shows the toast and returns false.
        if(result == null)
        {
            return false;
        }
        try
        {
            JSONArray jArray = new JSONArray(result);
            // One extra slot for the placeholder, so two courses give an array of length 3.
            courseName = new String[jArray.length()+1];
            courseName[0] = "--Select--";
            if(jArray.length()>0)
            {
                result1 = true;
                for(int i=0; i<jArray.length();i++)
                {
                    JSONObject json = jArray.getJSONObject(i);
                    // The label is "name(code)(batch_name)"; two courses with the same label share
                    // one map entry but fill separate array slots.
                    String courses=json.getString("name")+ "("+json.getString("code")+ ")("+json.getString("batch_name")+")";
                    String courseValue = json.getString("id") + "_" +json.getString("subjectId");
                    String courseTime = json.getString("start_time")+ "_" +json.getString("end_time");
                    interSubjectTimeMap.put(courses,courseTime);
                    interSubjectMap.put(courses,courseValue);
                    courseName[i+1] =courses;

                }
            }
            else
            {
                Toast.makeText(getBaseContext(), "There are no courses found...",Toast.LENGTH_LONG).show();
                result1 = false;

            }
        }
        catch (JSONException e) {Toast.makeText(getBaseContext(), "There are no courses found...",Toast.LENGTH_LONG).show();}
        catch (ParseException e) {e.printStackTrace();}
        return result1;
    }

    // the periods stored so far for the class of a timetable row ("id__name"), or a new list
    private ArrayList<String> periodsOf(String className)
    {
    	// Keyed by the class id before "__", matching the puts into periodMap.
    	ArrayList<String> periods = periodMap.get(className.split("__")[0]);
    	return periods != null ? periods : new ArrayList<String>();
    }

    /**
     * Returns the "year" field of the last element of the server's array, or null on failure or an
     * empty array.
     */
    protected String getCurrentYear() 
    {
    	String year = null;
    	String result = null;
    	try
		{
			String phpUrl1 = phpUrl+"?currentYear=true";
			HttpPost httppost = new HttpPost(phpUrl1);
			Log.i("currentYear", ""+httppost);
            
            HttpClient httpc = new DefaultHttpClient();
            try
            {
            	HttpResponse response = httpc.execute(httppost);
            	HttpEntity entity = response.getEntity();
            	InputStream is = entity.getContent();
            	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            	StringBuilder sb = new StringBuilder();
            	sb.append(reader.readLine() + "\n");
            	String line = "0";
            	while ((line = reader.readLine()) != null) {sb.append(line + "\n");}
            	is.close();
            	result=sb.toString();
            }
            catch (Exception e) {e.printStackTrace();result = null;}
		}
    	catch(Exception e) {Log.e("log_tag", "Error in http connection"+e.toString());result = null;}

    	if(result != null)
    	{
        	try
            {
        		JSONArray jArray = new JSONArray(result);
				for(int i=0; i<jArray.length();i++)
            	{
            		JSONObject json = jArray.getJSONObject(i);
            		year = json.getString("year");
            	}
			}
    		catch (JSONException e) {Toast.makeText(getBaseContext(), "Current Year Not Found...",Toast.LENGTH_LONG).show();}
    		catch (ParseException e) {e.printStackTrace();}
    	}
    	return year;
    }
    
    /**
     * Collects the teachers to offer for the slot: in group mode one request per subject of the
     * group, merged without duplicates; otherwise a single request whose users are returned in
     * server order.
     */
    protected String[] setAddTeachers(String subject, ArrayList<String> classList, String day, String userId)
    {
    	List<String> teacherList = null;
    	String result[] = null;
    	// Group mode holds only when several grouped rows kept the map, which means subject was
    	// set to the group key.
    	if(subjectCodeGroupMap!=null && !subjectCodeGroupMap.isEmpty())
    	{
	    	teacherList = new ArrayList<>();
	    	// subject must be a key of the map, because the for-each runs over the list that get
	    	// returns.
	    	for(String subjectId: subjectCodeGroupMap.get(subject))
	    	{
	    		subjectId = subjectId.split("__")[0];
	    		String classId = null;
				// Joins the class ids, so ["7__A", "9__B"] gives "7,9"; the join is rebuilt for
				// each subject with the same result.
				for(String classList1: classList)
				{
					if(classId == null)
					{
						classId = classList1.split("__")[0];
					}
					else
					{
						classId += "," + classList1.split("__")[0];
					}
				}
				try
				{
					String phpUrl1 = phpUrl+"?adteacher=true&day="+day+
						"&userId="+userId+"&subId="+subjectId+"&classId="+classId;
					Log.i("adteacher", ""+phpUrl1);
					HttpPost httppost = new HttpPost(phpUrl1);
	                
	                HttpClient httpc = new DefaultHttpClient();
	                try
	                {
	                	HttpResponse response = httpc.execute(httppost);
	                	HttpEntity entity = response.getEntity();
	                	InputStream is = entity.getContent();
	                	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
	                	StringBuilder sb = new StringBuilder();
	                	sb.append(reader.readLine() + "\n");
	                	String line = "0";
	                	while ((line = reader.readLine()) != null) {sb.append(line + "\n");}
	                	is.close();
	                	String result1=sb.toString();
	                	if(result1.equalsIgnoreCase("null\n"))
	                	{
	                		// A "null" reply for one subject only skips that subject.
	                		continue;
	                	}
	                	else
	                	{
	                		try
			                {
	                			String teacher;
			    				JSONArray jArray = new JSONArray(result1);
			    				for(int i=0; i<jArray.length();i++)
			                	{
			                		JSONObject json = jArray.getJSONObject(i);
			                		teacher = json.getString("user");
			                		// Keeps one entry per teacher across all subjects.
			                		if(!teacherList.contains(teacher))
			                		{
			                			teacherList.add(teacher);
			                		}
			                	}
			    			}
			        		catch (JSONException e) {Toast.makeText(getBaseContext(), 
			        				"Error while retrieving time table...", Toast.LENGTH_LONG).show();}
			        		catch (ParseException e) {e.printStackTrace();}
	                	}
	                }
	            catch(Exception e) {e.printStackTrace();}
			
				}
	            catch(Exception e) {e.printStackTrace();}
	    	}
    	}
    	else
    	{
    		String subjectId = subject.split("__")[0];
    		String classId = null;
			for(String classList1: classList)
			{
				if(classId == null)
				{
					classId = classList1.split("__")[0];
				}
				else
				{
					classId += "," + classList1.split("__")[0];
				}
			}
    		try
			{
				String phpUrl1 = phpUrl+"?adteacher=true&day="+day+
					"&userId="+userId+"&subId="+subjectId+"&classId="+classId;
				Log.i("adteacher", ""+phpUrl1);
				HttpPost httppost = new HttpPost(phpUrl1);
                
                HttpClient httpc = new DefaultHttpClient();
                try
                {
                	HttpResponse response = httpc.execute(httppost);
                	HttpEntity entity = response.getEntity();
                	InputStream is = entity.getContent();
                	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                	StringBuilder sb = new StringBuilder();
                	sb.append(reader.readLine() + "\n");
                	String line = "0";
                	while ((line = reader.readLine()) != null) {sb.append(line + "\n");}
                	is.close();
                	String result1=sb.toString();
                	if(result1.equalsIgnoreCase("null\n"))
                	{
                		// In single-subject mode a "null" reply returns null at once.
                		return null;
                	}
                	else
                	{
                		try
		                {
		    				JSONArray jArray = new JSONArray(result1);
		    				// Sized to the reply, so an empty array gives an empty result rather
		    				// than null.
		    				result = new String[jArray.length()];
		    				for(int i=0; i<jArray.length();i++)
		                	{
		                		JSONObject json = jArray.getJSONObject(i);
		                		result[i] = json.getString("user");
		                	}
		    			}
		        		catch (JSONException e) {Toast.makeText(getBaseContext(), 
		        				"Error while retrieving time table...", Toast.LENGTH_LONG).show();}
		        		catch (ParseException e) {e.printStackTrace();}
                	}
                }
            catch(Exception e) {e.printStackTrace();}
        }
            catch(Exception e) {e.printStackTrace();}
    	}
    	
    	// In group mode an empty merged list leaves the result null.
    	if (teacherList!=null && !teacherList.isEmpty()) 
    	{
    	    int j = 0;
    	    result = new String[teacherList.size()];
    	    for (String s : teacherList) 
    	    {
    	        result[j++] = s;
    	    }
    	}
    	return result;
    }
    
    /**
     * Same two modes as setAddTeachers, adding the time to the query; it also records totalHours
     * per period key into the shared periodHoursHeld.
     */
    protected String[] setAddPeriods(String subject, ArrayList<String> classList, 
			String dayOfWeek, String time, String userId)
    {
    	List<String> periodList = null;
    	String result[] = null;
    	if(subjectCodeGroupMap!=null && !subjectCodeGroupMap.isEmpty())
    	{
	    	periodList = new ArrayList<>();
	    	for(String subjectId: subjectCodeGroupMap.get(subject))
	    	{
	    		
	    		subjectId = subjectId.split("__")[0];
	    		String classId = null;
				for(String classList1: classList)
				{
					if(classId == null)
					{
						classId = classList1.split("__")[0];
					}
					else
					{
						classId += "," + classList1.split("__")[0];
					}
				}
				try
				{
					String phpUrl1 = phpUrl+"?adPeriod=true&time="+time+"&day="+dayOfWeek+
							"&userId="+userId+"&subId="+subjectId+"&classId="+classId;
					Log.i("adPeriod", ""+phpUrl1);
					HttpPost httppost = new HttpPost(phpUrl1);
	                
	                HttpClient httpc = new DefaultHttpClient();
	                try
	                {
	                	HttpResponse response = httpc.execute(httppost);
	                	HttpEntity entity = response.getEntity();
	                	InputStream is = entity.getContent();
	                	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
	                	StringBuilder sb = new StringBuilder();
	                	sb.append(reader.readLine() + "\n");
	                	String line = "0";
	                	while ((line = reader.readLine()) != null) {sb.append(line + "\n");}
	                	is.close();
	                	String result1=sb.toString();
	                	if(result1.equalsIgnoreCase("null\n"))
	                	{
	                		continue;
	                	}
	                	else
	                	{
	                		try
			                {
	                			String period;
			    				JSONArray jArray = new JSONArray(result1);
			    				for(int i=0; i<jArray.length();i++)
			                	{
			                		JSONObject json = jArray.getJSONObject(i);
			                		period = json.getString("period");
			                		String totalHours = json.getString("totalHours");
			                		// Only adds a key that is missing, so values found while
			                		// parsing the timetable rows are kept.
			                		if(!periodHoursHeld.containsKey(period.split("__")[1]))
			    					{
			    						periodHoursHeld.put(period.split("__")[1], totalHours);
			    					}
			                		// Duplicates are judged on the whole "x__y" period string.
			                		if(!periodList.contains(period))
			                		{
			                			periodList.add(period);
			                		}
			                	}
			    			}
			        		catch (JSONException e) {Toast.makeText(getBaseContext(), "Error while retrieving time table...", Toast.LENGTH_LONG).show();}
			        		catch (ParseException e) {e.printStackTrace();}
	                	}
	                }
	            catch(Exception e) {e.printStackTrace();}
	            
			}
	            catch(Exception e) {e.printStackTrace();}
	    	}
    	}
    	else
    	{
    		String subjectId = subject.split("__")[0];
    		String classId = null;
			for(String classList1: classList)
			{
				if(classId == null)
				{
					classId = classList1.split("__")[0];
				}
				else
				{
					classId += "," + classList1.split("__")[0];
				}
			}
    		try
			{
				String phpUrl1 = phpUrl+"?adPeriod=true&time="+time+"&day="+dayOfWeek+
							"&userId="+userId+"&subId="+subjectId+"&classId="+classId;
				Log.i("adPeriod", ""+phpUrl1);
				HttpPost httppost = new HttpPost(phpUrl1);
                
                HttpClient httpc = new DefaultHttpClient();
                try
                {
                	HttpResponse response = httpc.execute(httppost);
                	HttpEntity entity = response.getEntity();
                	InputStream is = entity.getContent();
                	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                	StringBuilder sb = new StringBuilder();
                	sb.append(reader.readLine() + "\n");
                	String line = "0";
                	while ((line = reader.readLine()) != null) {sb.append(line + "\n");}
                	is.close();
                	String result1=sb.toString();
                	if(result1.equalsIgnoreCase("null\n"))
                	{
                		return null;
                	}
                	else
                	{
                		try
		                {
		    				JSONArray jArray = new JSONArray(result1);
		    				result = new String[jArray.length()];
		    				for(int i=0; i<jArray.length();i++)
		                	{
		                		JSONObject json = jArray.getJSONObject(i);
		                		String period;
		                		period = json.getString("period");
		                		String totalHours = json.getString("totalHours");
		                		if(!periodHoursHeld.containsKey(period.split("__")[1]))
		    					{
		    						periodHoursHeld.put(period.split("__")[1], totalHours);
		    					}
		                		// Keeps the server's order, with no de-duplication in this branch.
		                		result[i] = period;
		                	}
		    			}
		        		catch (JSONException e) {Toast.makeText(getBaseContext(), "Error while retrieving time table...", Toast.LENGTH_LONG).show();}
		        		catch (ParseException e) {e.printStackTrace();}
                	}
                }
            catch(Exception e) {e.printStackTrace();}
        }
            catch(Exception e) {e.printStackTrace();}
    	}
    	
    	// Same conversion as in setAddTeachers, with the same null result when the merged list is
    	// empty.
    	if (periodList!=null && !periodList.isEmpty()) 
    	{
    	    int j = 0;
    	    result = new String[periodList.size()];
    	    for (String s : periodList) 
    	    {
    	        result[j++] = s;
    	    }
    	}
    	return result;
    }
    
    /**
     * Loads the server's current date, time and weekday into the fields, so every handler works on
     * server time rather than the device clock.
     */
    private void getDateTime()
    {
    	try
		{
			HttpPost httppost = new HttpPost(Constants.phpUrl+"?getDateTime=true");
            String result = null;
     
            HttpClient httpc = new DefaultHttpClient();
            try
            {
            	HttpResponse response = httpc.execute(httppost);
            	HttpEntity entity = response.getEntity();
            	InputStream is = entity.getContent();
            	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            	StringBuilder sb = new StringBuilder();
            	sb.append(reader.readLine() + "\n");
            	String line = "0";
            	while ((line = reader.readLine()) != null) {sb.append(line + "\n");}
            	is.close();
            	result=sb.toString();
            }
        	catch(Exception e) {e.printStackTrace();}
       
            // When the reply is missing or a key is absent, the fields assigned before the failure
            // keep their new values and the rest keep their old ones.
            try
            {
            	JSONObject json = new JSONObject(result);
            	mYear = json.getInt("year");
            	// Stored and passed on exactly as the server sends it.
            	mMonth = json.getInt("month");
            	mDay = json.getInt("date");
            	mHour = json.getInt("hour");
            	mMinute = json.getInt("min");
            	mSecond = json.getInt("sec");
            	// Sent as the "day" parameter of the timetable query and as the dayOfWeek extra.
            	dayOfWeek = json.getString("day");
            }
       	    catch (JSONException e) {e.printStackTrace();}
       		catch (ParseException e) {e.printStackTrace();}
		}
    	catch(Exception e) {Log.e("log_tag", "Error in http connection"+e.toString());}	
    }
}
