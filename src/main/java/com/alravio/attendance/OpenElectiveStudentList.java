/*
 * Shows the students of an open elective course and records who is absent. On creation it fetches
 * the students for the cert_course_id extra and binds them to a list, where items marked as
 * selected count as absentees. Submit gathers the marked students into a count and a text, then
 * shows a confirmation dialog. On OK it encodes every student's attendance into one string, saves
 * it with the forwarded subject details to the local SQLite store, tries to sync with the server,
 * and opens AttendanceConfirmation. studentList, absenteesList and absCount carry data across
 * these steps.
 */
package com.alravio.attendance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alravio.slidingmenu.adapter.StudentListAdapter;
import com.alravio.slidingmenu.model.StudentItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class OpenElectiveStudentList extends AppCompatActivity {

	public boolean isFirst;

	String phpResult;

	public String academicYear;

	public String remarksForWorkDiary;

	public String empWorkId;

	public String workDiaryActivityId;

	ListView lv;

	Button submit;

	String phpUrl = Constants.phpUrl;

	/**
	 * Register labels of the marked students, each followed by a blank line. getLeaveDetails
	 * rebuilds it, and it appears in the dialog and, on success, on the confirmation screen.
	 */
	String absenteesList = "";

	int absCount;

	private boolean exit;
	
	/**
	 * Filled once in onCreate and read by getLeaveDetails and updateDatabase. If the fetch threw,
	 * it stays null and submit gets no listener.
	 */
	ArrayList<StudentItem> studentList;

	static final int ABSENTEES_DIALOG_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studentsregisternumlist);
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		isFirst = true;

		lv = (ListView) findViewById(R.id.listView1);

		submit = (Button) findViewById(R.id.button1);

		try {
			studentList = getOpenElectiveStudentList();
			// With no students, the submit button only repeats the message, so no attendance can
			// be saved from this screen.
			if (studentList == null || studentList.isEmpty()) {
				Toast.makeText(this, "No Students found.",
						Toast.LENGTH_SHORT).show();
				submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(OpenElectiveStudentList.this, "No Students found.",
								Toast.LENGTH_SHORT).show();
					}

				});
			} else {

				StudentListAdapter adapter = new StudentListAdapter(
						OpenElectiveStudentList.this.getApplicationContext(), studentList);

				lv.setAdapter(adapter);

				submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getLeaveDetails();
					}
				});

			}
		} catch (Exception ex) {
			// Any failure in the fetch ends here, including bad JSON or a non-numeric student_id,
			// and submit is left without a listener.
			Toast.makeText(this, "Please check your network connection",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Requests the students for the course and builds one StudentItem per JSON object, in reply
	 * order. A reply of "null\n", whether a literal null or an empty body, gives an empty list.
	 * Network, JSON and parse errors are thrown to the caller.
	 */
	public ArrayList<StudentItem> getOpenElectiveStudentList() throws Exception {

		ArrayList<StudentItem> studentListContents = new ArrayList<>();

		Bundle extras = getIntent().getExtras();
		// Read as an int because the entry screen puts it as an int; a missing key gives 0.
		int certCourseId = extras.getInt("cert_course_id");
		String phpAddress = phpUrl + "?openElectiveStudents=true&certCourseId=" + certCourseId;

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
					StudentItem studentItem = new StudentItem();
					if (json.getString("register_no") != null) {
						// The display label combines both fields: register_no "R12" and first_name
						// "X" give "R12 (X)".
						studentItem.setRegName(json.getString("register_no") + " (" + json.getString("first_name") + ")");
					}
					if (json.getString("first_name") != null) {
						studentItem.setName(json.getString("first_name"));
					}
					if (json.getString("student_id") != null) {
						studentItem.setStudentId(Integer.parseInt(json.getString("student_id")));
					}
					studentListContents.add(studentItem);
				}
			}
		}
		return studentListContents;
	}

	/**
	 * Counts the marked students and lists their register labels, then shows the confirmation
	 * dialog. Both values are reset first, so repeated submits do not pile up.
	 */
	public void getLeaveDetails() {
		absenteesList = "";
		absCount = 0;
		for (StudentItem dto : studentList) {
			if (dto.isSelected()) {
				absCount++;
				absenteesList = absenteesList + dto.getRegName() + "\n\n";
			}
		}

		// onCreateDialog is called directly, so every submit builds a new dialog with the current
		// count and list.
		onCreateDialog(ABSENTEES_DIALOG_ID).show();

	}

	/**
	 * Builds the absentee confirmation for ABSENTEES_DIALOG_ID, where OK saves attendance and
	 * Cancel just closes. Any other id gives null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
        // create the dialog
        switch (id) {

            case ABSENTEES_DIALOG_ID:

                builder = new AlertDialog.Builder(this);

                builder.setTitle("Confirm Absentees:- ( " + absCount + " )")
                        .setMessage(absenteesList)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        updateDatabase();
                                    }
                                })

                        .setNegativeButton("Cancel", null);

                dialog = builder.create();

                break;

            default:
                break;
        }
		if (dialog != null) {
			return dialog;
		} else {
			return null;
		}
	}

	/**
	 * Encodes attendance for all students, not only absentees. It saves the record locally unless
	 * an identical one exists, then syncs and moves to the confirmation screen.
	 */
	protected void updateDatabase() {
		String finalString = "";
		String attDataString = "";
		boolean first = true;

		for (StudentItem dto : studentList) {
			String studId = String.valueOf(dto.getStudentId());
			String attendance;
			if (dto.isSelected()) {
				attendance = "0";
			} else {
				attendance = "1";
			}

			// Records are joined with "__" and fields with commas. A marked student gets 0, others
			// get 1, and two zero fields follow. With student 12 marked and 15 not, the string is
			// "12,0,0,0__15,1,0,0".
			if (!first)
				attDataString += "__";
			attDataString += studId + "," + attendance + "," + 0 + "," + 0;
			first = false;
		}

		String subId = getIntent().getExtras().getString("subId");
		String attDate = getIntent().getExtras().getString("attDate");
		String hoursHeld = getIntent().getExtras().getString("hoursheld");
		String dateAndTime = getIntent().getExtras().getString("dateandtime");
		String attTypeId = getIntent().getExtras().getString("attTypeId");
		String userId = getIntent().getExtras().getString("userId");
		String version = getIntent().getExtras().getString("version");
		String startTime = getIntent().getExtras().getString("startTime");
		String endTime = getIntent().getExtras().getString("endTime");
		String subjectName = getIntent().getExtras().getString("subjectName");
		// attDate is expected as colon-separated parts, and the first three are shown in reverse
		// order with slashes, so "A:B:C" becomes "C/B/A". With fewer parts the shown date is
		// empty.
		if (attDate != null && !attDate.isEmpty()) {
			if (attDate.split(":").length > 2) {
				finalString = attDate.split(":")[2] + "/"
						+ attDate.split(":")[1] + "/" + attDate.split(":")[0];
			}
		}
		SQLiteHelper db = SQLiteHelper.getInstance(this);
		// If a matching record is already on the device, the method stops here with a toast and
		// this screen stays open.
		if (db.isOEDuplicateInSqlite(subId, attDate, hoursHeld, dateAndTime, attTypeId, userId, version, attDataString, startTime, endTime, subjectName)) {
			Toast.makeText(OpenElectiveStudentList.this,
					"Attendance already saved in device", Toast.LENGTH_LONG)
					.show();
		} else {
			// The record is written locally before the sync attempt, so it stays on the device
			// whether or not the sync succeeds.
			db.saveOEAttendanceToLocalDB(subId, attDate, hoursHeld, dateAndTime, attTypeId, userId, version, attDataString, startTime, endTime, subjectName);
			boolean isSynchronisationFailed = SyncWithServerHelper.synchroniseOEWithServer(OpenElectiveStudentList.this);
			Intent i = new Intent(OpenElectiveStudentList.this,
					AttendanceConfirmation.class);
			// A true result from the sync selects the retry message; otherwise the absentee list
			// and hours go to the confirmation screen.
			if (isSynchronisationFailed) {
				i.putExtra("message", "Could Not Update Attendance Entry Please Try Again");
				i.putExtra("date", finalString);
			} else {
				i.putExtra("reg", absenteesList);
				i.putExtra("date", finalString);
				i.putExtra("hoursMsg", hoursHeld);
			}
			startActivity(i);
			finish();
		}

	}

	/**
	 * Same two-press exit as the entry screen: the first press warns and sets exit, the second
	 * finishes and opens the home screen.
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
	@Override
	protected void onStart() {
		super.onStart();
		// After the first start, each return to the foreground opens the login form in its place.
		if (!isFirst) {
			Intent n = new Intent(OpenElectiveStudentList.this, TeacherLoginForm.class);
			startActivity(n);
			finish();
		}
		// Only the very first onStart skips the redirect to the login form.
		isFirst=false;
	}
}
