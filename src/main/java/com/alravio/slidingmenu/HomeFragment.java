/*
 * Shows the screen where a teacher picks a way to take attendance, and for each choice asks the
 * server at Constants.phpUrl for data before opening the matching entry activity. onCreateView
 * reads the user and course ids from the host activity's intent and adds the open-elective and
 * interdisciplinary buttons only when their ids are not the text "null". It also fetches the
 * server's date and time once into the m* fields, and every later intent carries those fields. The
 * timetable button runs GetAutomaticAttendance, whose background step parses today's timetable
 * rows into shared fields and then calls setAddPeriods and setAddTeachers, which read
 * subjectCodeGroupMap and add to periodHoursHeld. onPostExecute then packs all of those fields
 * into one intent. The other buttons make their blocking requests on the UI thread.
 */
package com.alravio.slidingmenu;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alravio.attendance.AttendanceEntry;
import com.alravio.attendance.Constants;
import com.alravio.attendance.IntrDescAttendanceEntry;
import com.alravio.attendance.OpenElectiveAttendanceEntry;
import com.alravio.attendance.R;
import com.alravio.attendance.ttAttendanceEntry;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TargetApi annotation tells lint to accept calls from API level 11, such as the platform
 * Fragment this class extends, without warnings.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class HomeFragment extends Fragment {
	/**
	 * Base address; each request appends its own query, such as ?fromTimeTable=true or
	 * ?adPeriod=true, and sends it as a POST with no body.
	 */
	String phpUrl = Constants.phpUrl;
	/**
	 * mButton and ttButton come from the layout; iButton and iButton1 are created in onCreateView
	 * only when scheduleId or certCourseId is not "null", so they stay null otherwise and their
	 * listeners are set under the same checks.
	 */
	Button mButton,ttButton,iButton,iButton1;
	/**
	 * Created and shown in onPreExecute, dismissed at the start of onPostExecute of
	 * GetAutomaticAttendance.
	 */
	ProgressDialog pd;
	
	/**
	 * Read from the host activity's intent extras; scheduleId and certCourseId are compared with
	 * the text "null" to decide which extra buttons to show.
	 */
	String scheduleId,userName,userId,certCourseId;
	/**
	 * Set by getDateTime from the server's reply; each stays zero if the request or parse fails
	 * before reaching it.
	 */
	private int mYear,mMonth,mDay,mHour,mMinute,mSecond;
	/**
	 * Keyed by the part of a row's period after "__", valued by the parts before it joined with
	 * commas; for example periods "3__A" then "4__A" leave A mapped to "3,4".
	 */
	HashMap<String, String> adPeriodMapNew=new HashMap<String, String>();
	/**
	 * Same key as adPeriodMapNew, holding the first totalHours seen for it; later rows and
	 * setAddPeriods never overwrite an existing key.
	 */
	HashMap<String, String> periodHoursHeld=new HashMap<String, String>();

	/**
	 * The server's "day" field, sent as the day parameter of the timetable, teacher and period
	 * requests.
	 */
	String dayOfWeek;

	/**
	 * Server time as HH:MM:SS, built at the start of each GetAutomaticAttendance run.
	 */
	StringBuilder time;
	/**
	 * Either a plain subject name or a "groupId__groupName" key once a second grouped row is seen;
	 * setAddPeriods and setAddTeachers split or look it up accordingly.
	 */
	String subject=null;
	/**
	 * attTypeId, isOpt and timeOut are set by the first accepted row, and later grouped rows are
	 * compared with them.
	 */
	String attTypeId=null;
	String batch=null;
	String activity=null;
	String period=null;
	String isOpt=null;
	/**
	 * Starts as "0" and is replaced by the timeout of the first accepted row.
	 */
	String timeOut="0";
	/**
	 * Distinct class strings of the accepted rows; setAddPeriods and setAddTeachers join their id
	 * parts into the classId parameter.
	 */
	ArrayList<String>classList=new ArrayList<String>();
	/**
	 * Maps "groupId__groupName" to the distinct subjects of that group; a non-empty map switches
	 * setAddPeriods and setAddTeachers into one request per subject.
	 */
	HashMap<String, List<String>> subjectCodeGroupMap = new HashMap<String, List<String>>() ;
	/**
	 * Distinct batches of grouped rows, and per subject the first batch seen.
	 */
	ArrayList<String>batchList=new ArrayList<String>();
	HashMap<String, String> subjectBatchMap=new HashMap<String, String>();
	/**
	 * Maps a class id, the part of the class string before "__", to the distinct period numbers of
	 * that class.
	 */
	HashMap<String, ArrayList<String>> periodMap=new HashMap<String, ArrayList<String>>();
	/**
	 * adPeriod and adTeacher come from setAddPeriods and setAddTeachers; courseName comes from
	 * getInterSubject and holds "--Select--" at index 0.
	 */
	String adPeriod[];
	String adTeacher[];
	String courseName[];
	/**
	 * Both keyed by the display name built in getInterSubject, valued by "id_subjectId" and
	 * "start_end" respectively.
	 */
	HashMap<String, String> interSubjectMap=new HashMap<String,String>(); 
	HashMap<String, String> interSubjectTimeMap=new HashMap<String,String>(); 
	/**
	 * Number of rows seen in the current run, or a code 100, 150, 200, 250 or 300 recorded when a
	 * row does not match the first; a value of 1 or less means at most one row.
	 */
	int count=0;

	public View onCreateView(final LayoutInflater inflater,final ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chooseatttype, container, false);
		// Allowing everything on the main thread lets getDateTime, getClass, getInterSubject and
		// the other requests run there; without it Android throws NetworkOnMainThreadException on
		// those calls.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// The host intent must carry these extras, and certCourseId and scheduleId must be
		// non-null, since both are dereferenced below.
		userId=getActivity().getIntent().getExtras().getString("userId");
		userName=getActivity().getIntent().getExtras().getString("user_name");
		scheduleId=getActivity().getIntent().getExtras().getString("scheduleId");
		certCourseId=getActivity().getIntent().getExtras().getString("certCourseId");
		ttButton=(Button) view.findViewById(R.id.cbutton1);
		mButton=(Button) view.findViewById(R.id.cbutton2);
		String android_version = Build.VERSION.RELEASE;

		// The text "null" marks that there is no certificate course, so the open-elective button
		// is not added.
		if(!certCourseId.equalsIgnoreCase("null")){
			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout15);
			iButton1=new Button(getActivity());
			iButton1.setBackgroundResource(R.drawable.custom_button_selector);
			iButton1.setText("Open Elective");
			LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only release exactly "4.4.2" gets a 50-pixel bottom margin; any other release
			// string, such as "4.4.4", gets 120.
			if(android_version != null && !android_version.isEmpty() && android_version.equalsIgnoreCase("4.4.2"))
				mParam.setMargins(0,0,0,50);
			else
				mParam.setMargins(0,0,0,120);
			iButton1.setLayoutParams(mParam);
			// Added before the interdisciplinary button, so when both exist the open-elective one
			// appears above it.
			linearLayout.addView(iButton1);
		}
		
		if(!scheduleId.equalsIgnoreCase("null")){
			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout15);
			iButton=new Button(getActivity());
			iButton.setBackgroundResource(R.drawable.custom_button_selector);
			iButton.setText("Interdisciplinary");
			LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			iButton.setLayoutParams(mParam);
			linearLayout.addView(iButton);
		}

		/* Initial Date And Time For Year,Month,Day,Hour,Min And Sec */
		getDateTime();

		// The date and time fetched just above by getDateTime are read by every listener below, so
		// a click uses the moment the view was built, not the moment of the click.
		ttButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A fresh task is needed per click because an AsyncTask instance can execute only
				// once.
				new GetAutomaticAttendance().execute();
			}
		});

		mButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Null when the year request fails, in which case the year parameter of the next
				// request is the text "null".
				String currentYear=getCurrentYear();
				// Opens manual entry only when the server lists classes for this teacher in the
				// current year.
				if(getClass(userId,currentYear))
				{
					Intent intent = new Intent(getActivity(),AttendanceEntry.class);
					intent.putExtra("user_name", userName);
					intent.putExtra("userId", userId);
					intent.putExtra("mHour", mHour);
					intent.putExtra("mMinute", mMinute);
					intent.putExtra("mSecond", mSecond);
					intent.putExtra("mYear", mYear);
					intent.putExtra("mMonth", mMonth);
					intent.putExtra("mDay", mDay);
					intent.putExtra("dayOfWeek", dayOfWeek);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(getActivity().getApplicationContext(),"No Class are defined for you...", Toast.LENGTH_LONG).show();
				}	
			}

			// Checks whether the server defines any classes for this teacher in the given year
			private boolean getClass(String userId, String currentYear) {
				String result;
				try {
					// Both timeouts are 180000 ms, so an unreachable server can hold the UI thread
					// for up to three minutes.
					String path = phpUrl+"?teacherclasses=true&userId="+userId+"&year="+currentYear;
					HttpPost httpPost = new HttpPost(path);
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 180000);
					HttpConnectionParams.setSoTimeout(httpParameters, 180000);
					DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					// The first readLine result is appended even when it is null, so an empty body
					// and a literal null reply both become "null\n".
					sb.append(reader.readLine() + "\n");
					String line = "0";
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					result = sb.toString();
				} catch (Exception e) {
					Log.e("log_tag", "Error in http connection" + e.toString());
					result = null;
				}
				// False on a failed request or a reply of "null"; any other text, even an empty
				// JSON array, counts as having classes.
				return result != null && !result.equalsIgnoreCase("null\n");
			}
		});


		// Same condition as the creation of iButton, which is null when scheduleId is "null".
		if(!scheduleId.equalsIgnoreCase("null")){
			/** inter subject **/
			iButton.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// Besides the result, this fills courseName, interSubjectMap and
					// interSubjectTimeMap, which the intent below carries.
					boolean checkInterSubjectTable=getInterSubject();
					// New Activity
					if(checkInterSubjectTable){
						Intent intent = new Intent(getActivity(),
								IntrDescAttendanceEntry.class);
						intent.putExtra("user_name", userName);
						intent.putExtra("userId", userId);
						intent.putExtra("mHour", mHour);
						intent.putExtra("mMinute", mMinute);
						intent.putExtra("mSecond", mSecond);
						intent.putExtra("mYear", mYear);
						intent.putExtra("mMonth", mMonth);
						intent.putExtra("mDay", mDay);
						// HashMap and String[] are Serializable, so putExtra stores these as
						// serializable extras.
						intent.putExtra("interSubjectMap", interSubjectMap);
						intent.putExtra("courseName", courseName);
						intent.putExtra("interSubjectTimeMap", interSubjectTimeMap);

						startActivity(intent);
					}
					else{
						Toast.makeText(getActivity().getBaseContext(),
								"There are no courses found...", Toast.LENGTH_LONG).show();
					}

				}
			});
		}

		if(!certCourseId.equalsIgnoreCase("null")){
			iButton1.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// Parts are not zero padded; month 3 and day 7 appear as 3 and 7, not 03 and
					// 07.
					String attDate=mYear+":"+mMonth+":"+mDay;
					String attTime=mHour+":"+mMinute+":"+mSecond;
					// Only the yes or no of the reply is used; the subjects themselves are not
					// passed to the next activity.
					boolean checkInterSubjectTable=getOpenElectiveSubjectForTeacher(userId);
					if(checkInterSubjectTable){
						Intent intent = new Intent(getActivity(),
								OpenElectiveAttendanceEntry.class);
						intent.putExtra("user_name", userName);
						intent.putExtra("userId", userId);
						intent.putExtra("attDate", attDate);
						intent.putExtra("time", attTime);
						intent.putExtra("dateandtime", attDate+" "+ attTime);


						startActivity(intent);
					}
					else{
						Toast.makeText(getActivity().getBaseContext(),
								"There are no courses found...", Toast.LENGTH_LONG).show();
					}

				}
			});
		}
		return view;
	}

	/**
	 * Fetches the timetable rows for the current day, time and teacher off the UI thread, folds
	 * them into the shared fields and then opens ttAttendanceEntry with them.
	 */
	class GetAutomaticAttendance extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				String hourString=String.valueOf(mHour);
				String minString=String.valueOf(mMinute);
				String secString=String.valueOf(mSecond);
				// For example mHour 9, mMinute 5 and mSecond 30 give "09:05:30".
				if (mHour < 10) {
					hourString = "0"+mHour;
				}
				if (mMinute < 10) {
					minString = "0"+mMinute;
				}
				if (mSecond < 10) {
					secString = "0"+mSecond;
				}
				time = new StringBuilder().append(hourString)
						.append(":").append(minString)
						.append(":").append(secString);
				// Each run starts afresh, so nothing of an earlier run or a failed request is sent on.
				count=0;
				// activity and batch are nulled here so that values from an earlier click are not
				// sent on.
				subject=null;
				activity=null;
				batch=null;
				subjectCodeGroupMap=new HashMap<String, List<String>>();
				batchList=new ArrayList<String>();
				subjectBatchMap=new HashMap<String, String>();
				periodMap=new HashMap<String, ArrayList<String>>();

				try {
					// The timetable request uses the padded time and the server's day name.
					String path = phpUrl+"?fromTimeTable=true&time="+time.toString()+"&day="+dayOfWeek+"&userId="+userId;
					Log.i("path", path);
					// Making HTTP request
					HttpPost httpPost = new HttpPost(path);

					HttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is
					// established.
					// The default value is zero, that means the timeout is not
					// used.
					int timeoutConnection = 180000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 180000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

					// Making HTTP request
					DefaultHttpClient httpClient = new DefaultHttpClient(
							httpParameters);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					// As in the other requests, an empty body reads as "null\n" and is treated
					// like a literal null reply.
					sb.append(reader.readLine() + "\n");

					String line = "0";

					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();

					String result = sb.toString();
					Log.i("Response", result.toString());
					// isOpt, attTypeId and timeOut are set by the first row of this run.
					classList=new ArrayList<String>();
					// classList and period are reset here, inside the request's try, so a failure
					// before this point keeps the previous run's values.
					period=null;
					
					// A null or empty reply skips parsing, leaving subject null so that
					// onPostExecute shows "No Data".
					if(!result.equalsIgnoreCase("null\n")){
						// try parse the string to a JSON object
						try {
							JSONArray jsonArray = new JSONArray(result);
							// Recreated per reply so period data from an earlier run is not merged
							// in.
							adPeriodMapNew=new HashMap<String, String>();
							periodHoursHeld=new HashMap<String, String>();
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject child = jsonArray.getJSONObject(j);
								
								// Incremented before any check, so a code set by a mismatch keeps
								// growing with later rows; a code of 100 followed by one more
								// grouped row becomes 101.
								count++;
								// Rows with a group id form the grouped case; all of a run's rows
								// must share one group key to be merged.
								if(child.getString("subject_code_group_id")!=null && !child.getString("subject_code_group_id").equalsIgnoreCase("null") ){
									if(subjectCodeGroupMap.containsKey(child.getString("subject_code_group_id")+"__"+child.getString("subject_group_name"))){
										List<String> subjectNames=subjectCodeGroupMap.get(child.getString("subject_code_group_id")+"__"+child.getString("subject_group_name"));
										if(!subjectNames.contains(child.getString("subject")))
											subjectNames.add(child.getString("subject"));
										
										// From the second grouped row on, subject holds the group
										// key, which setAddPeriods and setAddTeachers use to look
										// up the group's subjects.
										subject=child.getString("subject_code_group_id")+"__"+child.getString("subject_group_name");
										period=child.getString("period");
										String key=child.getString("totalHours");

										// Every period must contain "__"; without it index 1
										// throws and the outer catch ends the parse with the
										// fields as filled so far.
										if(!(adPeriodMapNew.containsKey(period.split("__")[1]))){
											String values=period.split("__")[0];
											adPeriodMapNew.put(period.split("__")[1], values);
										}else{
											String value=adPeriodMapNew.remove(period.split("__")[1]);
											String values=value+","+period.split("__")[0];
											adPeriodMapNew.put(period.split("__")[1], values);
										}

										if(!(periodHoursHeld.containsKey(period.split("__")[1])))
											periodHoursHeld.put(period.split("__")[1], key);
										
										// Checks run in this order, so the last mismatch wins; a
										// row differing in both optional flag and attendance type
										// leaves 250.
										if(!isOpt.equalsIgnoreCase(child.getString("is_optional_subject")))
											count=100;
										if(activity!=null && !child.getString("activity").equalsIgnoreCase("null")){
											if(!activity.equalsIgnoreCase(child.getString("activity")))
												count=150;
										}
										if(!timeOut.equalsIgnoreCase(child.getString("timeout")))
											count=200;
										if(!attTypeId.equalsIgnoreCase(child.getString("attendance_type_id")))
											count=250;
										
										if(child.getString("batch")!=null && !child.getString("batch").equalsIgnoreCase("null")){
											// Once a second grouped row carries a batch, the
											// single batch is dropped and batches travel only in
											// batchList and subjectBatchMap.
											batch=null;
											if(!batchList.contains(child.getString("batch")))
												batchList.add(child.getString("batch"));
											// Keeps the first batch seen for each subject.
											if(!subjectBatchMap.containsKey(child.getString("subject")))
												subjectBatchMap.put(child.getString("subject"), child.getString("batch"));
										}
										if(!classList.contains(child.getString("class")))
											classList.add(child.getString("class"));
										// Rows for the same class id add their periods to its list.
										ArrayList<String> tempPeriodList=periodsOf(child.getString("class"));
										if(!tempPeriodList.contains(period.split("__")[0]))
											tempPeriodList.add(period.split("__")[0]);
										
										String className=child.getString("class");
										// periodsOf returns the stored list itself, so the
										// additions above already update periodMap; the put also
										// stores a new list for a new class id.
										periodMap.put(className.split("__")[0], tempPeriodList);
										subjectCodeGroupMap.put(child.getString("subject_code_group_id")+"__"+child.getString("subject_group_name"), subjectNames);
									}else if(subjectCodeGroupMap.isEmpty()){
										// First grouped row of the run: it starts the group and
										// sets isOpt, attTypeId and timeOut, which later grouped
										// rows are compared with.
										List<String> subjectNames=new ArrayList<String>();
										subjectNames.add(child.getString("subject"));
										subjectCodeGroupMap.put(child.getString("subject_code_group_id")+"__"+child.getString("subject_group_name"), subjectNames);
										subject=child.getString("subject");
										isOpt=child.getString("is_optional_subject");
										attTypeId=child.getString("attendance_type_id");
										period=child.getString("period");
										String key=child.getString("totalHours");
										
										if(!(adPeriodMapNew.containsKey(period.split("__")[1]))){
											String values=period.split("__")[0];
											adPeriodMapNew.put(period.split("__")[1], values);
										}else{
											String value=adPeriodMapNew.remove(period.split("__")[1]);
											String values=value+","+period.split("__")[0];
											adPeriodMapNew.put(period.split("__")[1], values);
										}

										if(!(periodHoursHeld.containsKey(period.split("__")[1])))
											periodHoursHeld.put(period.split("__")[1], key);
										timeOut=child.getString("timeout");
										if(child.getString("activity")!=null && !child.getString("activity").equalsIgnoreCase("null"))
											activity=child.getString("activity");
										if(child.getString("batch")!=null && !child.getString("batch").equalsIgnoreCase("null")){
											batch=child.getString("batch");
											if(!(batchList.contains(child.getString("batch"))))
												batchList.add(child.getString("batch"));
											subjectBatchMap.put(child.getString("subject"), child.getString("batch"));
										}
										
										if(!classList.contains(child.getString("class")))
											classList.add(child.getString("class"));
										ArrayList<String> tempPeriodList=periodsOf(child.getString("class"));
										if(!tempPeriodList.contains(period.split("__")[0]))
											tempPeriodList.add(period.split("__")[0]);
										String className=child.getString("class");
										periodMap.put(className.split("__")[0], tempPeriodList);
									}else{
										// A grouped row whose key differs from the group already
										// started.
										count=300;
									}
								}else if(subjectCodeGroupMap.isEmpty()){
									// Ungrouped rows never add to subjectCodeGroupMap, so every
									// ungrouped row comes here and the last one's subject, flags
									// and timeout are the ones sent.
									subject=child.getString("subject");
									isOpt=child.getString("is_optional_subject");
									attTypeId=child.getString("attendance_type_id");
									period=child.getString("period");
									String key=child.getString("totalHours");
									
									Log.i("", subject);
									Log.i("", isOpt);
									Log.i("", attTypeId);
									Log.i("", period);
									Log.i("", key);

									if(!(adPeriodMapNew.containsKey(period.split("__")[1]))){
										String values=period.split("__")[0];
										adPeriodMapNew.put(period.split("__")[1], values);
									}else{
										String value=adPeriodMapNew.remove(period.split("__")[1]);
										String values=value+","+period.split("__")[0];
										adPeriodMapNew.put(period.split("__")[1], values);
									}
									
									if(!(periodHoursHeld.containsKey(period.split("__")[1])))
										periodHoursHeld.put(period.split("__")[1], key);
									timeOut=child.getString("timeout");
									if(child.getString("activity")!=null && !child.getString("activity").equalsIgnoreCase("null"))
										activity=child.getString("activity");
									if(child.getString("batch")!=null && !child.getString("batch").equalsIgnoreCase("null"))
										batch=child.getString("batch");
									if(!classList.contains(child.getString("class")))
										classList.add(child.getString("class"));
									ArrayList<String> tempPeriodList=periodsOf(child.getString("class"));
									if(!(tempPeriodList.contains(period.split("__")[0])))
										tempPeriodList.add(period.split("__")[0]);
									String className=child.getString("class");
									periodMap.put(className.split("__")[0], tempPeriodList);
								}else{
									// An ungrouped row after a grouped one has started.
									count=300;
								}
							}
							
						} catch (JSONException e) {
							// A parse failure keeps whatever the rows before it had set.
							Log.i("error: ", e.toString());
						}

					}

					// With at most one row the group maps become null, which sends setAddPeriods
					// and setAddTeachers down their single-subject branch; after a single grouped
					// row subject is still the plain subject name, which that branch expects.
					if(count<=1){
						if(!subjectCodeGroupMap.isEmpty())
							subjectCodeGroupMap=null;
						if(!batchList.isEmpty())
							batchList=null;
						if(!subjectBatchMap.isEmpty())
							subjectBatchMap=null;
					}

					// Codes are only logged; the run still continues and opens the entry screen if
					// subject was set.
					if(count==100)
					{
						Log.i("count: ", "100");
					}
					else if(count==150)
					{
						Log.i("count: ", "150");
					}
					else if(count==200)
					{
						Log.i("count: ", "200");
					}
					else if(count==250)
					{
						Log.i("count: ", "250");
					}
					else if(count==300)
					{
						Log.i("count: ", "300");
					}
					// These requests block, so they run here rather than on the UI thread. They must
					// come before the extras are added, because setAddPeriods adds entries to
					// periodHoursHeld, which onPostExecute sends.
					if(subject!=null){
						// Both requests use the subject and classList left by the loop, and
						// setAddPeriods may add more keys to periodHoursHeld.
						adPeriod=setAddPeriods(subject,classList,dayOfWeek,time.toString(),userId);
						adTeacher=setAddTeachers(subject,classList,dayOfWeek,userId);
					}
				} catch (Exception e) {
					Log.e("log_tag",
							"Error in http connection" + e.toString());
				}
				
				// Returned even when the request inside failed, so onPostExecute decides by
				// whether subject was set.
				return "success";
			} catch (Exception e) {
				Log.e("...", e.toString());
				return "failed";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed first so the dialog closes whichever branch follows.
			pd.dismiss();
			
			if (result.equals("success")) {
				if(subject!=null){
					Intent intent = new Intent(getActivity(),
							ttAttendanceEntry.class);
					intent.putExtra("user_name", userName);
					intent.putExtra("userId", userId);
					intent.putExtra("time", time.toString());
					intent.putExtra("subject", subject);
					intent.putExtra("isOpt", isOpt);
					intent.putExtra("attTypeId", attTypeId);
					intent.putExtra("activity", activity);
					intent.putExtra("batch", batch);
					intent.putExtra("classList", classList);
					intent.putExtra("period", period);
					
					intent.putExtra("mHour", mHour);
					intent.putExtra("mMinute", mMinute);
					intent.putExtra("mSecond", mSecond);
					intent.putExtra("mYear", mYear);
					intent.putExtra("mMonth", mMonth);
					intent.putExtra("mDay", mDay);
					// adPeriod and adTeacher may be null when the extra requests return nothing.
					intent.putExtra("adPeriod", adPeriod);
					intent.putExtra("adTeacher", adTeacher);
					intent.putExtra("adPeriodMapNew", adPeriodMapNew);
					// The extra names differ from the field names; the receiving activity reads
					// them under these keys, and the group and batch extras may be null after a
					// single-row run.
					intent.putExtra("subjectCodeMap", subjectCodeGroupMap);
					intent.putExtra("batchSubjectMap", subjectBatchMap);
					intent.putExtra("batchList", batchList);
					intent.putExtra("periodMap", periodMap);
					intent.putExtra("periodHoursHeld", periodHoursHeld);

					startActivity(intent);
				}else{
					Toast.makeText(getActivity().getApplicationContext(),
							"No Data, Try after sometime.", Toast.LENGTH_LONG).show();
				}

			} else if (result.equals("failed")) {
				Toast.makeText(getActivity(), "No Data",
						Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; the dialog cannot be cancelled, so it
			// stays until onPostExecute.
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading...");
			pd.setCancelable(false);
			pd.show();
		}
	}
	
	/**
	 * Runs on the UI thread and, unlike the other requests, builds its client without the
	 * 180-second timeouts; returns true only when the reply is a non-empty JSON array.
	 */
	protected boolean getInterSubject() {
		// a failed request leaves the text of an empty reply, which the parse below reports
		String result = "null";
		// Stays false unless at least one course is parsed.
		boolean flag = false;
		try {
			String path = phpUrl+"?interdescSubjects=true&userId="+userId;
			HttpPost httpPost = new HttpPost(path);
			Log.i("interdescSubjects", httpPost+"");
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				sb.append(reader.readLine() + "\n");
				String line = "0";
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.e("log_tag",
					"Error in http connection" + e.toString());
		}
		// try parse the string to a JSON object
		try {
			// A reply of "null" or "null\n" is not a JSON array, so it throws and the catch below
			// shows the toast and returns false.
			JSONArray jsonArray = new JSONArray(result);
			// One slot more than the reply, for the placeholder; two courses give a three-entry
			// array.
			courseName= new String[jsonArray.length()+1];
			courseName[0]="--Select--";
			if(jsonArray.length()>0){
				flag=true;
				// information
				for(int i=0;i<jsonArray.length();i++){
					JSONObject child = jsonArray.getJSONObject(i);
					// The display name "name(code)(batch)" is the key of both maps, so two rows
					// with the same name, code and batch keep only the last row's ids and times.
					String name = child.getString("name")+"("+child.getString("code")+")"+
							"("+child.getString("batch_name")+")";
					String subjectId = child.getString("id")+"_"+child.getString("subjectId");
					
					String time=child.getString("start_time")+"_"+child.getString("end_time");

					// The maps are only added to, so courses from earlier clicks stay in them.
					interSubjectTimeMap.put(name, time);
					interSubjectMap.put(name, subjectId);
					courseName[i+1]=name;
				}
			}else{
				Toast.makeText(getActivity().getBaseContext(),
						"There are no courses found...", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			Toast.makeText(getActivity().getBaseContext(),
					"There are no courses found...", Toast.LENGTH_LONG).show();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}


	 
	// The periods stored so far for the class of a timetable row ("id__name"), or a new list.
	private ArrayList<String> periodsOf(String className) {
		// Looks up by the class id before "__", matching how periodMap is keyed when rows are
		// stored.
		ArrayList<String> periods=periodMap.get(className.split("__")[0]);
		return periods!=null ? periods : new ArrayList<String>();
	}

	/**
	 * Returns the "year" of the last element of the reply array, or null when the array is empty
	 * or the request or parse fails.
	 */
	protected String getCurrentYear() {
		// a failed request leaves the text of an empty reply, which the parse below reports
		String result = "null";
		String year=null;
		try {
			String path = phpUrl+"?currentYear=true";
			HttpPost httpPost = new HttpPost(path);
			Log.i("currentYear", httpPost+"");
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			// The default value is zero, that means the timeout is not
			// used.
			int timeoutConnection = 180000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 180000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// Making HTTP request
			DefaultHttpClient httpClient = new DefaultHttpClient(
					httpParameters);
			try {
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				sb.append(reader.readLine() + "\n");
				String line = "0";
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.e("log_tag",
					"Error in http connection" + e.toString());
		}
		// try parse the string to a JSON object
		try {
			JSONArray jsonArray = new JSONArray(result);
			// Each element overwrites year, so only the last one counts.
			for(int i=0;i<jsonArray.length();i++){
				JSONObject child = jsonArray.getJSONObject(i);
				year = child.getString("year");
			}
		}catch (JSONException e) {
			Toast.makeText(getActivity().getBaseContext(),
					"Current Year Not Found...", Toast.LENGTH_LONG).show();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return year;
	}
	
	// setAddTeachers and setAddPeriods run on doInBackground's thread, so their toast goes to the UI thread
	private void showTimeTableError() {
		// The toast must be shown on the UI thread, since its callers run on the AsyncTask's
		// worker thread.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getActivity().getBaseContext(),
						"Error while retrieving time table...", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Collects the user names the server lists for the subject or subjects of the current
	 * timetable entry, for the current day and the classes in classList2.
	 */
	protected String[] setAddTeachers(String string,
			ArrayList<String> classList2, String dayOfWeek2, String userId) {
		String adTeacherArray[]=null;
		// Grouped case: one request per subject in the group, with the names merged without
		// duplicates in the order first seen.
		if(subjectCodeGroupMap!=null && !subjectCodeGroupMap.isEmpty()){
			List<String> mlist =null;
			mlist=new ArrayList<String>();
			// string must be a key of subjectCodeGroupMap, which holds when it is the group key
			// set by the timetable loop.
			for(String subList:subjectCodeGroupMap.get(string)){
				String result = null;
				// Each subject entry contributes its part before "__" as the subject id.
				String sId=subList.split("__")[0];
				String cId=null;
				// Joins the class id parts with commas; classes "7__X" and "9__Y" give "7,9".
				for(String cat:classList2){
					if(cId==null)
						cId=cat.split("__")[0];
					else
						cId=cId+","+cat.split("__")[0];
				}
				try {
					String path = phpUrl+"?adteacher=true&day="+dayOfWeek2+"&userId="+userId+"&subId="+sId+"&classId="+cId;
					Log.i("adteacher", path+"");
					HttpPost httpPost = new HttpPost(path);
					HttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is
					// established.
					// The default value is zero, that means the timeout is not
					// used.
					int timeoutConnection = 180000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 180000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

					// Making HTTP request
					DefaultHttpClient httpClient = new DefaultHttpClient(
							httpParameters);
					try {
						HttpResponse httpResponse = httpClient.execute(httpPost);
						HttpEntity httpEntity = httpResponse.getEntity();
						InputStream is = httpEntity.getContent();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(is, "iso-8859-1"), 8);
						StringBuilder sb = new StringBuilder();
						sb.append(reader.readLine() + "\n");
						String line = "0";
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						is.close();
						result = sb.toString();
						// An empty or null reply adds nothing for this subject, and the loop moves
						// to the next one.
						if(!result.equalsIgnoreCase("null\n")){
							// try parse the string to a JSON object
							try {
								JSONArray jsonArray = new JSONArray(result);
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject child = jsonArray.getJSONObject(j);
									String adTeacherName=child.getString("user");
									if(!mlist.contains(adTeacherName))
										mlist.add(adTeacherName);
								}
							} catch (JSONException e) {
								showTimeTableError();
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Null when no request returned a name.
			if(mlist!=null && !mlist.isEmpty()){
				adTeacherArray=new String[mlist.size()];
				int l=0;
				for(String adTeacherName:mlist){
					adTeacherArray[l]=adTeacherName;
					l++;
				}
			}
		}else{
			// Single-subject case: the array has one slot per reply row, duplicates included, and
			// stays null when the reply is empty or fails.
			String adTeacherArray1[]=null;
			String result = null;
			String sId=string.split("__")[0];
			String cId=null;

			for(String cat:classList2){
				if(cId==null)
					cId=cat.split("__")[0];
				else
					cId=cId+","+cat.split("__")[0];
			}
			try {
				String path = phpUrl+"?adteacher=true&day="+dayOfWeek2+"&userId="+userId+"&subId="+sId+"&classId="+cId;
				Log.i("adteacher", path+"");
				HttpPost httpPost = new HttpPost(path);
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				// The default value is zero, that means the timeout is not
				// used.
				int timeoutConnection = 180000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 180000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				// Making HTTP request
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					sb.append(reader.readLine() + "\n");
					String line = "0";
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					result = sb.toString();
					if(!result.equalsIgnoreCase("null\n")){
						// try parse the string to a JSON object
						try {
							JSONArray jsonArray = new JSONArray(result);
							adTeacherArray1=new String[jsonArray.length()];
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject child = jsonArray.getJSONObject(j);
								adTeacherArray1[j]=child.getString("user");
							}
						} catch (JSONException e) {
							showTimeTableError();
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return adTeacherArray1;
		}
		return adTeacherArray;
	}

	/**
	 * Same flow as setAddTeachers but the requests also carry the time, and each returned period's
	 * totalHours is recorded in periodHoursHeld for period keys not already present.
	 */
	protected String[] setAddPeriods(String string,
			ArrayList<String> classList2, String dayOfWeek2, String time,String userId) {
		String adPeriodArray[]=null;

		// Grouped case: one request per subject in the group, merging the returned period strings
		// without duplicates.
		if(subjectCodeGroupMap!=null && !subjectCodeGroupMap.isEmpty()){
			List<String> mlist =null;
			mlist=new ArrayList<String>();
			for(String subList:subjectCodeGroupMap.get(string)){
				String result = null;
				String sId=subList.split("__")[0];
				String cId=null;
				for(String cat:classList2){
					if(cId==null)
						cId=cat.split("__")[0];
					else
						cId=cId+","+cat.split("__")[0];
				}
				try {
					String path = phpUrl+"?adPeriod=true&time="+time+"&day="+dayOfWeek2+"&userId="+userId+"&subId="+sId+"&classId="+cId;
					Log.i("adPeriod", path+"");
					HttpPost httpPost = new HttpPost(path);
					HttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is
					// established.
					// The default value is zero, that means the timeout is not
					// used.
					int timeoutConnection = 180000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 180000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

					// Making HTTP request
					DefaultHttpClient httpClient = new DefaultHttpClient(
							httpParameters);
					try {
						HttpResponse httpResponse = httpClient.execute(httpPost);
						HttpEntity httpEntity = httpResponse.getEntity();
						InputStream is = httpEntity.getContent();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(is, "iso-8859-1"), 8);
						StringBuilder sb = new StringBuilder();
						sb.append(reader.readLine() + "\n");
						String line = "0";
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						is.close();
						result = sb.toString();
						if(!result.equalsIgnoreCase("null\n")){
							// try parse the string to a JSON object
							try {
								JSONArray jsonArray = new JSONArray(result);
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject child = jsonArray.getJSONObject(j);
									String adPeriodName=child.getString("period");
									
									String pHours=child.getString("totalHours");
									// Hours already recorded from the timetable rows take
									// precedence over those returned here.
									if(!periodHoursHeld.containsKey(adPeriodName.split("__")[1]))
										periodHoursHeld.put(adPeriodName.split("__")[1], pHours);
									
									// Duplicates are judged by the whole period string, so "3__A"
									// and "4__A" are both kept.
									if(!mlist.contains(adPeriodName))
										mlist.add(adPeriodName);
								}
							} catch (JSONException e) {
								showTimeTableError();
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if(mlist!=null && !mlist.isEmpty()){
				adPeriodArray=new String[mlist.size()];
				int l=0;
				for(String adPeriodName:mlist){
					adPeriodArray[l]=adPeriodName;
					l++;
				}
			}
		}else{
			// Single-subject case: one slot per reply row, in reply order, with duplicates kept.
			String adPeriodArray1[]=null;
			String result = null;
			String sId=string.split("__")[0];
			String cId=null;

			for(String cat:classList2){
				if(cId==null)
					cId=cat.split("__")[0];
				else
					cId=cId+","+cat.split("__")[0];
			}
			try {
				String path = phpUrl+"?adPeriod=true&time="+time+"&day="+dayOfWeek2+"&userId="+userId+"&subId="+sId+"&classId="+cId;
				Log.i("adPeriod", path+"");
				HttpPost httpPost = new HttpPost(path);
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				// The default value is zero, that means the timeout is not
				// used.
				int timeoutConnection = 180000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 180000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				// Making HTTP request
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					sb.append(reader.readLine() + "\n");
					String line = "0";
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					result = sb.toString();
					if(!result.equalsIgnoreCase("null\n")){
						// try parse the string to a JSON object
						try {
							JSONArray jsonArray = new JSONArray(result);
							adPeriodArray1=new String[jsonArray.length()];
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject child = jsonArray.getJSONObject(j);
								String adPeriodName=child.getString("period");
								
								String pHours=child.getString("totalHours");
								if(!periodHoursHeld.containsKey(adPeriodName.split("__")[1]))
									periodHoursHeld.put(adPeriodName.split("__")[1], pHours);
								
								adPeriodArray1[j]=adPeriodName;
							}
						} catch (JSONException e) {
							showTimeTableError();
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return adPeriodArray1;
		}
		return adPeriodArray;
	}

	/**
	 * Takes the date, time and day name from the server reply rather than from the device clock.
	 */
	private void getDateTime() {
		try {
			HttpPost httppost = new HttpPost(Constants.phpUrl+"?getDateTime=true");
			Log.i("getDateTime", httppost + "");
			String result = null;
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			// The default value is zero, that means the timeout is not
			// used.
			int timeoutConnection = 180000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 180000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			try {
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity httpEntity = response.getEntity();
				InputStream is = httpEntity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),
						8);
				StringBuilder sb = new StringBuilder();
				sb.append(reader.readLine() + "\n");
				String line = "0";
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();

				result = sb.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}

			JSONObject json_data = null;
			try {
				// Fields are set in order, so when a key is missing those read before it keep
				// their new values and the rest keep their old ones.
				json_data = new JSONObject(result);
				mYear = json_data.getInt("year");
				mMonth = json_data.getInt("month");
				mDay = json_data.getInt("date");
				mHour = json_data.getInt("hour");
				mMinute = json_data.getInt("min");
				mSecond = json_data.getInt("sec");
				dayOfWeek = json_data.getString("day");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection" + e.toString());
		}
	}
	
	/**
	 * Returns true whenever the reply is anything other than empty or "null"; the subjects
	 * themselves are not parsed.
	 */
	private boolean getOpenElectiveSubjectForTeacher(String userId) {
		String result = null;
		boolean flag = false;
		try {
			String path = phpUrl+"?openElectiveSubjects=true&userId="+userId;
			Log.i("openElectiveSubjects", path+"");
			HttpPost httpPost = new HttpPost(path);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				sb.append(reader.readLine() + "\n");
				String line = "0";
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();
				// An empty body also reads as "null\n" here, so it counts as no subjects.
				if(!result.equalsIgnoreCase("null\n"))
					flag=true;
			} catch (Exception e) {
				// any failure counts as no subjects
			}
		} catch (Exception e) {
			// any failure counts as no subjects
		}

		return flag;
	}
}
