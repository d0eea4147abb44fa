/*
 * Lets a teacher pick one of their open elective subjects and an attendance type, then opens the
 * student list for that subject. On creation it fetches the teacher's subjects from the server
 * using the userId extra, shows them in a spinner, and copies the chosen subject's start time and
 * hours into two text views. Pressing next asks the server whether attendance for that subject,
 * date and type already exists. Only when the reply is empty does it start OpenElectiveStudentList
 * with the subject details and the date and user extras it received. The spinner listener and the
 * click handler share the selected subject through one field.
 */
package com.alravio.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OpenElectiveAttendanceEntry extends AppCompatActivity {

	private Spinner spinner;

	/**
	 * Subject last chosen in the spinner. It stays null while the list is empty, and the next
	 * button checks for that.
	 */
	private SpinnerSubject spinnerSubject;

	/**
	 * Label text of the checked radio button, used as the key for looking up the attendance type
	 * id.
	 */
	String attendancetypename;

	String phpUrl = Constants.phpUrl;

	Button next;
	
	RadioButton rb2;
	RadioButton rb3;
	RadioButton rb4;
	
	/**
	 * Set by the first back press; once true, it stays true, so any later back press exits to the
	 * home screen.
	 */
	private boolean exit;
	/**
	 * True until the first onStart finishes; onStart uses it to tell the initial start from a
	 * later return.
	 */
	public boolean isFirst;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.open_elective_attendance_entry);
			// Lets the blocking HTTP calls below and in the click handler run on the main thread
			// without StrictMode stopping them.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
			isFirst = true;

			// The starting intent must carry extras with user_name, userId, attDate and
			// dateandtime. Null extras make the next line throw, and the outer catch then shows
			// the network message.
			Bundle extras = getIntent().getExtras();
			String userName = extras.getString("user_name");

			TextView userNameView = (TextView) findViewById(R.id.userNameId);
			userNameView.setText(userName);

			rb2 = (RadioButton) findViewById(R.id.radio0);
			// The first option is checked by default, so attendancetypename gets a value on the
			// first click even if the user changes nothing.
			rb2.setChecked(true);
			spinner = (Spinner) findViewById(R.id.spinner);
			// Fetches synchronously; any network, JSON or number failure jumps to onCreate's
			// catch, which leaves the spinner without an adapter.
			List<SpinnerSubject> subList = getOpenElectiveSubjectForTeacher();
			// The spinner shows each item through SpinnerSubject.toString, which returns the
			// subject name.
			ArrayAdapter<SpinnerSubject> spinnerArrayAdapter = new ArrayAdapter<SpinnerSubject>(this, R.layout.my_spinner, subList);
			spinner.setAdapter(spinnerArrayAdapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int givenSubjectIndex, long id) {
					// Android also calls this for the first item once the adapter is set, so
					// spinnerSubject is filled without user action whenever the list has items.
					spinnerSubject = (SpinnerSubject) parent.getItemAtPosition(givenSubjectIndex);
					try {
						final TextView oeTimeIdView = (TextView) findViewById(R.id.oeTimeId);
						oeTimeIdView.setText(spinnerSubject.getOeTime());

						final TextView oeHrsIdView = (TextView) findViewById(R.id.oeHrsId);
						oeHrsIdView.setText(spinnerSubject.getHoursHeld());
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});
			next = (Button) findViewById(R.id.oeNext);
			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rb2 = (RadioButton) findViewById(R.id.radio0);
					rb3 = (RadioButton) findViewById(R.id.radio1);
					rb4 = (RadioButton) findViewById(R.id.radio2);

					// Later checks overwrite earlier ones, so the last checked button in this
					// order decides the type.
					if (rb2.isChecked()) {
						attendancetypename = rb2.getText().toString();
					}
					if (rb3.isChecked()) {
						attendancetypename = rb3.getText().toString();
					}
					if (rb4.isChecked()) {
						attendancetypename = rb4.getText().toString();
					}

					// with no open elective subjects nothing is selected
					if (spinnerSubject == null) {
						Toast.makeText(getBaseContext(), "No Subjects found.", Toast.LENGTH_SHORT).show();
						return;
					}
					IntrDescAttendanceEntry intrDescEntry = new IntrDescAttendanceEntry();
					// Maps the radio label to a type id through the table IntrDescAttendanceEntry
					// provides; a label missing from that table gives null.
					String attTypeId = intrDescEntry.getAttendanceTypesMap().get(attendancetypename);
					String resultString = checkDuplicateEntryForOpenElectiveAttendance(String.valueOf(spinnerSubject.getSubId()),
							getIntent().getExtras().getString("attDate"),
							attTypeId);
					// An empty reply means no earlier entry exists. A body with no lines reads as
					// "null\n", because the first readLine returns null and is appended as text. A
					// failed request returns null and also takes this path.
					if (resultString == null || resultString.length() == 0
							|| resultString.equalsIgnoreCase("null\n")) {
						Intent i = new Intent(OpenElectiveAttendanceEntry.this,
								OpenElectiveStudentList.class);
						// cert_course_id goes as an int, which OpenElectiveStudentList reads with
						// getInt; the other ids go as strings.
						i.putExtra("cert_course_id", spinnerSubject.getCertCourseId());
						i.putExtra("subId", String.valueOf(spinnerSubject.getSubId()));
						i.putExtra("hoursheld", spinnerSubject.getHoursHeld());
						i.putExtra("startTime", spinnerSubject.getOeTime());
						i.putExtra("endTime", spinnerSubject.getEndTime());
						i.putExtra("attDate", getIntent().getExtras().getString("attDate"));
						i.putExtra("dateandtime", getIntent().getExtras().getString("dateandtime"));
						i.putExtra("userId", getIntent().getExtras().getString("userId"));
						i.putExtra("attTypeId", attTypeId);
						i.putExtra("subjectName", spinnerSubject.getSubName());
						startActivity(i);
						// Finishing here keeps this screen off the back stack once the student
						// list opens.
						finish();
					} else {
						Toast toast = Toast.makeText(getBaseContext(),
								"Attedance Already Entered...",
								Toast.LENGTH_LONG);
						toast.show();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, "Please check your network connection", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the date, subject id and type id as a form to the duplicate-check endpoint and returns
	 * the whole reply body, with each line ending in a newline. Returns null if building or
	 * sending the request fails, because both catches swallow the exception.
	 */
	protected String checkDuplicateEntryForOpenElectiveAttendance(String subId, String attDate, String attType) {
		String result = null;
		ArrayList<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
		paramsList.add(new BasicNameValuePair("attDate", attDate));
		paramsList.add(new BasicNameValuePair("subId", subId));
		paramsList.add(new BasicNameValuePair("attTypeId", attType));
		try {
			String phpAddress = phpUrl + "?getDuplicateForOpenElectiveAttendance=true";
			HttpPost httpPost = new HttpPost(phpAddress);
			httpPost.setEntity(new UrlEncodedFormEntity(paramsList));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				// Decodes the reply as ISO-8859-1 through a reader with an 8-character buffer.
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				// The first line is appended without a null check, so an empty body becomes the
				// text "null\n".
				sb.append(reader.readLine() + "\n");
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				inputStream.close();
				result = sb.toString();
			} catch (Exception eToSend) {
				eToSend.printStackTrace();
			}
		} catch (Exception connectException) {
		}
		return result;
	}

	/**
	 * Requests the open electives for the userId extra and turns the JSON array reply into
	 * SpinnerSubject items, in reply order. A reply of "null\n", whether a literal null or an
	 * empty body, gives an empty list. Network, JSON and number-parsing failures are thrown to the
	 * caller.
	 */
	private List<SpinnerSubject> getOpenElectiveSubjectForTeacher() throws Exception {
		ArrayList<SpinnerSubject> subListItems = new ArrayList<SpinnerSubject>();

		String userId = getIntent().getExtras().getString("userId");

		// userId is appended to the query string as is, and the POST carries no body.
		String phpAddress = phpUrl + "?openElectiveSubjects" + "=true&userId=" + userId;

		HttpPost httpPost = new HttpPost(phpAddress);
		InputStream inputStream = new DefaultHttpClient().execute(httpPost)
				.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream, "iso-8859-1"), 8);
		StringBuilder sb = new StringBuilder();

		String line;
		sb.append(reader.readLine() + "\n");

		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		inputStream.close();
		String result = sb.toString();

		if (!result.equalsIgnoreCase("null\n")) {
			JSONArray jArray = new JSONArray(result);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json = jArray.getJSONObject(i);
				if (json != null) {
					SpinnerSubject ssubject = new SpinnerSubject();
					// org.json's getString throws when a key is absent, so every field must be
					// present. id and cert_course_id must also be integer text for parseInt.
					if (json.getString("id") != null) {
						ssubject.setSubId(Integer.parseInt(json.getString("id")));
					}
					ssubject.setSubName(json.getString("name"));

					if (json.getString("cert_course_id") != null) {
						ssubject.setCertCourseId(Integer.parseInt(json.getString("cert_course_id")));
					}
					// Hours, start time and end time stay as the server's strings and are shown or
					// passed on without parsing.
					ssubject.setHoursHeld(json.getString("total_hours"));
					ssubject.setOeTime(json.getString("start_time"));
					ssubject.setEndTime(json.getString("end_time"));
					subListItems.add(ssubject);
				}
			}
		}
		return subListItems;

	}
	

	/**
	 * Holds one open elective row from the server; its toString supplies the spinner's display
	 * text.
	 */
	class SpinnerSubject {
		int subId;

		String subName;

		int certCourseId;

		/**
		 * Start time of the class; shown on this screen and passed on as startTime.
		 */
		String oeTime;

		String hoursHeld;

		String endTime;

		public int getSubId() {
			return subId;
		}

		public void setSubId(int subId) {
			this.subId = subId;
		}

		public String getSubName() {
			return subName;
		}

		public void setSubName(String subName) {
			this.subName = subName;
		}

		public String toString() {
			return subName;
		}

		public int getCertCourseId() {
			return certCourseId;
		}

		public void setCertCourseId(int certCourseId) {
			this.certCourseId = certCourseId;
		}

		public String getOeTime() {
			return oeTime;
		}

		public void setOeTime(String oeTime) {
			this.oeTime = oeTime;
		}

		public String getHoursHeld() {
			return hoursHeld;
		}

		public void setHoursHeld(String hoursHeld) {
			this.hoursHeld = hoursHeld;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}
	}
	
	/**
	 * Exit takes two presses: the first only warns and sets exit, the second finishes and opens
	 * the home screen in a new task.
	 */
	@Override
	public void onBackPressed() {
		if (exit) {
			finish();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Toast.makeText(this, "Press Back again to Exit.",
					Toast.LENGTH_SHORT).show();
			exit = true;
		}

	}
	/**
	 * After the first start, each return to the foreground opens the login form in place of this
	 * activity.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (!isFirst) {
			Intent n = new Intent(OpenElectiveAttendanceEntry.this, TeacherLoginForm.class);
			startActivity(n);
			finish();
		}
		// Cleared after the check, so only the very first onStart skips the redirect.
		isFirst=false;
	}
	
}
