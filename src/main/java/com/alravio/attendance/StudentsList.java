/*
 * Shows a checklist of the register numbers passed in the launching intent and turns the teacher's
 * ticks into an attendance record. Pressing submit collects the ticked names. getLeaveStudents
 * then asks the server, through updateLeaveQuery, which students have ordinary or co-curricular
 * leave for each class and period, and merges them into the absentee list tempRegArr. A leave
 * dialog and then an absentees dialog show the result. Confirming calls updateDatabase, which
 * checks the server and the local SQLite store for an existing entry, saves the record to the
 * device, asks SyncWithServerHelper to synchronise and opens AttendanceConfirmation. Almost all
 * state lives in fields that onCreate fills from intent extras and each submit rewrites, so these
 * steps depend on running in that order.
 */
package com.alravio.attendance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The intent must carry an extras bundle, because every method reads getIntent().getExtras()
 * without a null check; studentList, studentMap, periodMap and subjectClassMap are read in
 * onCreate, and attDate, subId and the other session values are read again each time they are
 * needed.
 */
public class StudentsList extends AppCompatActivity {

	/**
	 * Ids given to onCreateDialog to choose one of its three alert dialogs; the code calls
	 * onCreateDialog directly and shows the returned dialog, so a new dialog object is built each
	 * time.
	 */
	static final int ABSENTEES_DIALOG_ID = 0;
	static final int LEAVE_DIALOG_ID = 1;
	static final int CONNECTION_LOST_DIALOG_ID = 2;
	/**
	 * Base URL for every request; each caller appends its own flag, such as ?updateQueryLeave=true
	 * or ?getDuplicate=true, to pick the server action.
	 */
	String phpUrl = Constants.phpUrl;
	ListView lv;
	String reg_no = null;
	String regnew_no = null;
	/**
	 * Text of the leave dialog, built by getLeaveStudents only when some leave student was not
	 * ticked.
	 */
	String leaveMessage = null;
	public String workDiaryActivityId;
	public String empWorkId;
	public String remarksForWorkDiary;
	/**
	 * Set true in onCreate and cleared at the end of onStart, so only the first onStart after
	 * creation keeps the teacher on this screen.
	 */
	public boolean isFirst1;
	/**
	 * Raw body of the latest response from updateLeaveQuery or either duplicate check; each call
	 * sets it to null first and then overwrites it.
	 */
	public String phpResult;
	/**
	 * Read from the intent only for timetable sessions; passed unchanged to
	 * checkDuplicateForAutomatic and to the SQLite helper calls.
	 */
	String isOpt;

	/**
	 * Register names the teacher ticked; rebuilt from the adapter on every submit click.
	 */
	ArrayList<String> regArr = new ArrayList<String>();
	/**
	 * Sorted list, without repeats, of everyone recorded absent: the ticked names plus, when
	 * unticked leave students exist, all leave students; its size is the count in the absentees
	 * dialog title, and membership sets flag 0 in studentArray.
	 */
	ArrayList<String> tempRegArr = new ArrayList<String>();
	// Student on leave
	ArrayList<String> stuLeaveList = new ArrayList<String>();
	/**
	 * Co-curricular leave names; totLeaveList is the plain concatenation of both leave lists, so a
	 * name found by both queries appears in it twice.
	 */
	ArrayList<String> stuCoCurrLeaveList = new ArrayList<String>();
	ArrayList<String> totLeaveList = new ArrayList<String>();

	/**
	 * Every student shown, in intent order; updateDatabase walks this array to build studentArray,
	 * so students who are not ticked are still sent with flag 1.
	 */
	String[] st_register_no = null;
	String[] sub_id = null;
	String[] cls_id = null;
	String[] prd_id = null;
	String batchid[] = null;
	String attendancetypeid[] = null;
	String activityid[] = null;
	/**
	 * Register name to the student id sent to the server; a name with no entry is written as the
	 * text null in studentArray.
	 */
	HashMap<String, String> studentmap = new HashMap<String, String>();
	/**
	 * Only the keys are used: they are the class ids queried for leave in timetable sessions and a
	 * fallback source for classArray.
	 */
	HashMap<String, ArrayList<String>> classStudentMap = new HashMap<String, ArrayList<String>>();
	/**
	 * Class id to its period ids; outside timetable sessions its keys are the classes queried for
	 * leave, and updateDatabase uses its values to rebuild periodId per subject.
	 */
	HashMap<String, ArrayList<String>> periodMap = new HashMap<String, ArrayList<String>>();
	/**
	 * Subject id to a string with two parts joined by "__", which checkDuplicateForMaunual reduces
	 * to the isOpt flag.
	 */
	HashMap<String, String> subOptMap = new HashMap<String, String>();
	/**
	 * Subject id to class ids; when not empty it is the first choice for building classArray.
	 */
	HashMap<String, ArrayList<String>> subjectClassMap = new HashMap<String, ArrayList<String>>();
	ArrayList<String> classList;
	ArrayList<String> periodList;
	/**
	 * Comma-separated period ids; getLeaveStudents splits it, and it is sent as periodArray. In
	 * the subject-code path of updateDatabase it is replaced by the periods of the subject's
	 * classes.
	 */
	String periodId;
	String teacherId;
	/**
	 * Set by the first back press and not cleared anywhere in this class, so every later back
	 * press leaves to the home screen.
	 */
	private boolean exit;
	public String academicYear;
	boolean isTT = false;
	/**
	 * Guards the absentees dialog in the no-leave path so a repeated submit while one is open does
	 * not stack a second; every button and cancel of that dialog sets it back to true.
	 */
	boolean isFirst = true;
	Button submit;

	/**
	 * The list fields are recreated before super.onCreate so a recreated activity starts with
	 * empty selections. Extras are cast straight to HashMap and ArrayList, so they must have been
	 * put as those Serializable types. Any exception, including a missing studentList, is only
	 * printed, leaving the screen without its list or submit handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		regArr = new ArrayList<String>();
		tempRegArr = new ArrayList<String>();
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.studentsregisternumlist);

			// Marks the coming onStart as the one that follows creation, which onStart lets
			// through.
			isFirst1=true;


			lv = (ListView) findViewById(R.id.listView1);
			submit = (Button) findViewById(R.id.button1);
			st_register_no = getIntent().getExtras().getStringArray(
					"studentList");
			studentmap = (HashMap<String, String>) getIntent().getExtras()
					.getSerializable("studentMap");
			isTT = getIntent().getExtras().getBoolean("isTT");
			teacherId = getIntent().getExtras().getString("teacherId");
			periodId = getIntent().getExtras().getString("periodId");
			subOptMap = (HashMap<String, String>) getIntent().getExtras()
					.getSerializable("subOptMap");
			// Timetable sessions also bring the class-to-student map, class and period lists and
			// isOpt; both branches read periodMap.
			if (isTT) {
				classStudentMap = (HashMap<String, ArrayList<String>>) getIntent()
						.getExtras().getSerializable("classStudentMap");
				classList = (ArrayList<String>) getIntent().getExtras()
						.getSerializable("classList");
				periodList = (ArrayList<String>) getIntent().getExtras()
						.getSerializable("periodList");
				periodMap = (HashMap<String, ArrayList<String>>) getIntent()
						.getExtras().getSerializable("periodMap");
				// START - Get is Optional from TT array
				isOpt = getIntent().getExtras().getString("isOpt");
				// END - Get is Optional from TT array

			} else
				periodMap = (HashMap<String, ArrayList<String>>) getIntent()
						.getExtras().getSerializable("periodMap");
			subjectClassMap = (HashMap<String, ArrayList<String>>) getIntent()
					.getExtras().getSerializable("subjectClassMap");
			// One StudentItem per register string; the adapter keeps these objects, so their
			// selected state is read back on submit through getStudentList.
			ArrayList<StudentItem> studentList = new ArrayList<StudentItem>();
			for (String registerNumber : st_register_no) {
				StudentItem item = new StudentItem();
				item.setRegName(registerNumber);
				studentList.add(item);
			}
			lv.setAdapter(new StudentListAdapter(getApplicationContext(),
					studentList));
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled while the leave lookup runs on this thread; getLeaveStudents
					// returns as soon as a dialog is shown, so the button is enabled again before
					// the teacher answers it.
					submit.setEnabled(false);
					regArr = new ArrayList<String>();
					for (StudentItem student : ((StudentListAdapter) lv
							.getAdapter()).getStudentList()) {
						if (student.isSelected()) {
							regArr.add(student.getRegName());
						}
					}
					// Cleared so getLeaveStudents builds the absentee text from nothing.
					regnew_no = null;

					getLeaveStudents();
					submit.setEnabled(true);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Issues two requests, ordinary then co-curricular leave, for every class and every period in
	 * periodId; for example two classes with periodId "p1,p2" give 8 requests. Names are collected
	 * without repeats into the two leave lists. The result decides whether the leave dialog is
	 * shown first, and fills tempRegArr and regnew_no for the absentees dialog.
	 */
	protected void getLeaveStudents() {
		try {
			// One pair list is reused for all requests; updateLeaveQuery removes the previous
			// query and param pairs before adding new ones.
			ArrayList nameValuePairs = new ArrayList();
			// The local loop variables named periodId below shadow the field; the field itself is
			// only read here.
			String[] prdIdArr = periodId.split(",");
			stuLeaveList = new ArrayList<String>();
			stuCoCurrLeaveList = new ArrayList<String>();
			// Timetable sessions take their classes from classStudentMap, other sessions from
			// periodMap; the loop bodies are the same.
			if (isTT) {
				for (String classId : classStudentMap.keySet()) {
					for (String periodId : prdIdArr) {
						String query = getLeaveStudentsQuery(classId, periodId);
						ArrayList<String> list = updateLeaveQuery(nameValuePairs, query, classId, periodId);
						// contains keeps each name once even when a student's leave covers several
						// of the requested periods.
						for (String registerNo : list) {
							if (!stuLeaveList.contains(registerNo))
								stuLeaveList.add(registerNo);
						}

						// For coCurricular
						String coCurrQuery = getCoCurrLeaveStudentsQuery(
								classId, periodId);
						// The same list is reused for the co-curricular request; its earlier pairs
						// are stripped inside updateLeaveQuery.
						list = updateLeaveQuery(nameValuePairs, coCurrQuery, classId, periodId);

						for (String registerNo : list) {
							if (!stuCoCurrLeaveList.contains(registerNo))
								stuCoCurrLeaveList.add(registerNo);
						}
					}
				}
			} else {
				for (String classId : periodMap.keySet()) {
					for (String periodId : prdIdArr) {
						String query = getLeaveStudentsQuery(classId, periodId);
						ArrayList<String> list = updateLeaveQuery(nameValuePairs, query, classId, periodId);
						for (String registerNo : list) {
							if (!stuLeaveList.contains(registerNo))
								stuLeaveList.add(registerNo);
						}

						// For coCurricular
						String coCurrQuery = getCoCurrLeaveStudentsQuery(
								classId, periodId);
						list = updateLeaveQuery(nameValuePairs, coCurrQuery, classId, periodId);
						for (String registerNo : list) {
							if (!stuCoCurrLeaveList.contains(registerNo))
								stuCoCurrLeaveList.add(registerNo);
						}

					}
				}
			}
			regnew_no = null;
			totLeaveList = new ArrayList<String>();
			// isLeave becomes true only if some leave student was not ticked; for example leave
			// [A] with ticks [A, B] gives false and the absentees are A and B with no leave
			// dialog.
			boolean isLeave = false;
			if (stuLeaveList.size() > 0) {
				totLeaveList.addAll(stuLeaveList);
			}
			if (stuCoCurrLeaveList.size() > 0) {
				totLeaveList.addAll(stuCoCurrLeaveList);
			}
			// The first unticked leave name is enough, so the loop stops there.
			for (String s : totLeaveList) {
				if (!regArr.contains(s)) {
					isLeave = true;
					break;
				}
			}
			// Sorted so the leave message lists names in order.
			Collections.sort(totLeaveList);
			if (isLeave) {
				leaveMessage = "Students Below have applied leave."
						+ "\nThese students will be mark absent by default.";
				// Only leave students the teacher did not tick are listed, since the ticked ones
				// are already absent.
				for (String s : totLeaveList) {
					if (!regArr.contains(s)) {
						leaveMessage = leaveMessage + "\n" + "\n" + s;
					}
				}
				// Union of all leave students and the ticked names, so leave students are counted
				// as absent even when not ticked.
				tempRegArr = new ArrayList<String>();
				for (String s : totLeaveList){
					if (!tempRegArr.contains(s)){
						tempRegArr.add(s);
					}
				}
				for (String s : regArr){
					if (!tempRegArr.contains(s)){
						tempRegArr.add(s);
					}
				}
				Collections.sort(tempRegArr);
				// Names are joined with a blank line between them; for [A, B] regnew_no becomes
				// "A\n\nB", the text of the absentees dialog.
				for (String s : tempRegArr){
					if (regnew_no == null){
						regnew_no = s;
					}else{
						regnew_no = regnew_no + "\n" + "\n" + s;
					}
				}
				// The leave dialog's OK button opens the absentees dialog without checking
				// isFirst.
				onCreateDialog(LEAVE_DIALOG_ID).show();
			} else {
				// No unticked leave students: the absentees are just the ticked names without
				// repeats.
				tempRegArr = new ArrayList<String>();
				for (String s : regArr){
					if (!tempRegArr.contains(s)){
						tempRegArr.add(s);
					}
				}
				Collections.sort(tempRegArr);
				for (String s : tempRegArr){
					if (regnew_no == null)
						regnew_no = s;
					else
						regnew_no = regnew_no + "\n" + "\n" + s;
				}
				// Shows the absentees dialog once; isFirst stays false until one of that dialog's
				// buttons or a cancel resets it.
				if(isFirst){
					isFirst=false;
				onCreateDialog(ABSENTEES_DIALOG_ID).show();
				}
			}
		} catch (Exception e) {
			// Any exception, including the network error rethrown by updateLeaveQuery, shows the
			// connection dialog; the leave lists keep whatever was collected before the failure.
			onCreateDialog(CONNECTION_LOST_DIALOG_ID).show();
		}
	}

	/**
	 * Returns SQL with four placeholders for co-curricular leave; its register_no column is the
	 * register number followed by the first name in parentheses, for example "REG1 (Name)", and
	 * that text is what the leave lists and dialog show.
	 */
	private String getCoCurrLeaveStudentsQuery(String classSchemewiseId,
											   String period) {
		// Rows qualify when the leave is not cancelled, the admission is not cancelled, the
		// student is not hidden, the given period is an active period of the class lying between
		// the leave's start and end periods, and the date lies between the leave's start and end
		// dates.
		String query = 
				"SELECT "
				+ "\t\t\t\t\t\tconcat(s.register_no,' (',p.first_name,')') as register_no,"
				+ "\t\t\t\t\t\tsl.start_period,"
				+ "\t\t\t\t\t\tsl.end_period,"
				+ "\t\t\t\t\t\tsl.cocurricular_leavetype_id"
				+ "\t\t\t\t\t\tFROM"
				+ "\t\t\t\t\t\tstu_cocurr_leave_details sld"
				+ "\t\t\t\t\t\tINNER JOIN" 
				+ "\t\t\t\t\t\tstu_cocurr_leave sl"
				+ "\t\t\t\t\t\tON (sld.stu_cocurr_leave_id = sl.id)"
				+ "\t\t\t\t\t\tINNER JOIN" 
				+ "\t\t\t\t\t\tclass_schemewise cs"
				+ "\t\t\t\t\t\tON (sl.class_schemewise_id = cs.id)"
				+ "\t\t\t\t\t\tINNER JOIN" 
				+ "\t\t\t\t\t\tclasses c"
				+ "\t\t\t\t\t\tON (cs.class_id = c.id)"
				+ "\t\t\t\t\t\tINNER JOIN" 
				+ "\t\t\t\t\t\tstudent s"
				+ "\t\t\t\t\t\tON (s.class_schemewise_id = cs.id)"
				+ "\t\t\t\t\t\tAND (sld.student_id = s.id)"
				+ "\t\t\t\t\t\tINNER JOIN" 
				+ "\t\t\t\t\t\tadm_appln adm"
				+ "\t\t\t\t\t\tON (s.adm_appln_id=adm.id)"
				+ "\t\t\t\t\t\tINNER JOIN" 
				+ "\t\t\t\t\t\tpersonal_data p"
				+ "\t\t\t\t\t\tON (p.id=adm.personal_data_id)"
				+ "\t\t\t\t\t\twhere cs.id=?"
				+ "\t\t\t\t\t\tand sl.is_cocurr_leave_cancelled=0"
				+ "\t\t\t\t\t\tand adm.is_cancelled=0 "
				+ "\t\t\t\t\t\tand (s.is_hide=0 or s.is_hide is null)"
				+ "\t\t\t\t\t\tand (? in (select id from period where is_active=1 and class_schemewise_id=? and id between sl.start_period and sl.end_period))"
				+ "\t\t\t\t\t\tand ? between sl.start_date and sl.end_date";
		return query;
	}

	// classId, period and the date are sent apart for the query's ?, in its order
	private ArrayList<String> updateLeaveQuery(ArrayList nameValuePairs,
			String query, String classId, String period) throws Exception {

		// Reset so that a failed request leaves no earlier body behind.
		phpResult = null;
		ArrayList<String> studentList = new ArrayList<String>();
        // Iterating over a copy lets pairs be removed from the original list without breaking the
        // iterator; remove takes out the first pair equal to the one found.
        ArrayList nameValuePairs2 = new ArrayList();
        nameValuePairs2.addAll(nameValuePairs);
		Iterator iter = nameValuePairs2.iterator();
		while (iter.hasNext()) {
			Object  key = iter.next();
			if (((BasicNameValuePair)key).getName().equalsIgnoreCase("query") || ((BasicNameValuePair)key).getName().equalsIgnoreCase("param")){
				nameValuePairs.remove(key);
			}
		}
        // After the removal the shared list carries exactly one query pair and, below, four param
        // pairs, besides any other pairs the caller put in.
        nameValuePairs.add(new BasicNameValuePair("query", query));
        for (String value : new String[] { classId, period, classId, getIntent().getExtras().getString("attDate") })
            nameValuePairs.add(new BasicNameValuePair("param", value));
		try {
			// The flag in the URL selects the server action; the query and its parameters travel
			// in the form body.
			HttpPost httppost = new HttpPost(phpUrl + "?updateQueryLeave=true");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			phpResult = null;

			// set connection timeOut
			HttpParams httpParameters = new BasicHttpParams();
			// Both timeouts are 180000 ms, that is three minutes for connecting and three minutes
			// of socket silence.
			int timeoutConnection = 180000;
			HttpConnectionParams
					.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 180000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// Execute HTTP Post Request
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			// readLine returns null for an empty body, and null + "\n" gives "null\n", so an empty
			// body and a literal null both end up as the text "null\n".
			sb.append(reader.readLine() + "\n");

			String line = "0";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			phpResult = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection" + e.toString());
			// Rethrown so getLeaveStudents can stop and show the connection dialog instead of
			// treating the class as having no leave.
			throw e;
		}
		try {
			// "null\n" means no rows; any other body must be a JSON array of objects with a
			// register_no field.
			if (!phpResult.equalsIgnoreCase("null\n")) {
				JSONArray jsonArray = new JSONArray(phpResult);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					studentList.add(jsonObj.getString("register_no"));
				}
			}
		} catch (JSONException e1) {
			// A parse failure is only printed; the names read before the failure are still
			// returned.
			e1.printStackTrace();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return studentList;
	}

	/**
	 * Returns the same four-placeholder SQL shape as the co-curricular query, but over the
	 * ordinary leave tables and their leave_canceled column, so the placeholders take the same
	 * values in the same order.
	 */
	private String getLeaveStudentsQuery(String classSchemewiseId,
			String period) {
		String query =
				"SELECT "
				+ "\t\t\t\t\t\tconcat(s.register_no,' (',p.first_name,')') as register_no,"
				+ "\t\t\t\t\t\tsl.start_period,"
				+ "\t\t\t\t\t\tsl.end_period,"
				+ "\t\t\t\t\t\tsl.leave_type_id"
				+ "\t\t\t\t\t\tFROM"
				+ "\t\t\t\t\t\tstudent_leave_details sld"
				+ "\t\t\t\t\t\tINNER JOIN" 
				+ "\t\t\t\t\t\tstudent_leave sl"
				+ "\t\t\t\t\t\tON (sld.student_leave_id = sl.id)"
				+ "\t\t\t\t\t\tINNER JOIN" 
				+ "\t\t\t\t\t\tclass_schemewise cs"
				+ "\t\t\t\t\t\tON (sl.class_schemewise_id = cs.id)"
				+ "\t\t\t\t\t\tINNER JOIN" 
				+ "\t\t\t\t\t\tclasses c"
				+ "\t\t\t\t\t\tON (cs.class_id = c.id)"
				+ "\t\t\t\t\t\tINNER JOIN" 
				+ "\t\t\t\t\t\tstudent s"
				+ "\t\t\t\t\t\tON (s.class_schemewise_id = cs.id)"
				+ "\t\t\t\t\t\tAND (sld.student_id = s.id)"
				+ "\t\t\t\t\t\tINNER JOIN" 
				+ "\t\t\t\t\t\tadm_appln adm"
				+ "\t\t\t\t\t\tON (s.adm_appln_id=adm.id)"
				+ "\t\t\t\t\t\tINNER JOIN" 
				+ "\t\t\t\t\t\tpersonal_data p"
				+ "\t\t\t\t\t\tON (p.id=adm.personal_data_id)"
				+ "\t\t\t\t\t\twhere cs.id=?"
				+ "\t\t\t\t\t\tand sl.leave_canceled=0"
				+ "\t\t\t\t\t\tand adm.is_cancelled=0 "
				+ "\t\t\t\t\t\tand (s.is_hide=0 or s.is_hide is null)"
				+ "\t\t\t\t\t\tand (? in (select id from period where is_active=1 and class_schemewise_id=? and id between sl.start_period and sl.end_period))"
				+ "\t\t\t\t\t\tand ? between sl.start_date and sl.end_date";

		return query;
	}

	/**
	 * Sends nothing directly: it builds one record per subject, checks the server and then SQLite
	 * for an existing entry, saves to the device and starts a sync. There are three paths: subId
	 * with entries in subjectCodeMap loops over that subject's codes; subId without them sends one
	 * record for all students; no subId sends one record whose opt is read only when subOptMap is
	 * not null.
	 */
	protected void updateDatabase() {
        // A static map on SyncWithServerHelper is replaced with an empty one before any record is
        // saved.
        SyncWithServerHelper.workDairyMap =  new HashMap<>();
		// Rebuilt with single newlines for the confirmation screen; for tempRegArr [B, A] it
		// becomes "A\nB", unlike the blank-line form shown in the dialogs.
		Collections.sort(tempRegArr);
		regnew_no = null;
		for (String s : tempRegArr) {
			if (regnew_no == null)
				regnew_no = s;
			else
				regnew_no = regnew_no + "\n" + s;
		}
		boolean isInternetPresent = false;
		// isTT is sent to the server as "1" or "0".
		String isTTStr = (isTT) ? "1" : "0";

		Map<String, ArrayList<String>> subjectCodeMap = (Map<String, ArrayList<String>>) getIntent()
				.getExtras().getSerializable("subjectCodeMap");
		if (getIntent().getExtras().getString("subId") != null
				&& !getIntent().getExtras().getString("subId").isEmpty()) {
			if (subjectCodeMap != null && !subjectCodeMap.isEmpty()) {

				// The intent's subId must map to a non-null list here, since the list is iterated
				// directly.
				for (String subjectId : subjectCodeMap.get(getIntent()
						.getExtras().getString("subId"))) {
					if (isTT) {
						// Timetable subject keys carry a "__" suffix; only the part before it is
						// used, so "S1__2" becomes "S1".
						subjectId = subjectId.split("__")[0];
					}
					String classIds = "";
					String studentArray = "";

					if (!subjectClassMap.isEmpty()) {
						// periodId is rebuilt for this subject from the periods of its classes;
						// classes [c1, c2] with c1 to [p1] and c2 to [p2, p3] give periodId
						// "p1,p2,p3" and classIds "c1,c2". The field stays changed after this
						// method.
						periodId = null;
						List<String> classIdlist = subjectClassMap.get(subjectId);
						if (classIdlist != null) {
							boolean first = true;
							for (String classId : classIdlist) {
								// The loop variable shadows the field, which is why the field is
								// written through this.periodId.
								for (String periodId : periodMap.get(classId)) {
									if (this.periodId == null)
										this.periodId = periodId;
									else
										this.periodId = this.periodId + ","
												+ periodId;
								}
								if (first) {
									classIds = classId;
									first = false;
								} else
									classIds = classIds + "," + classId;
							}
						}

					} else if (!classStudentMap.isEmpty()) {
						boolean first = true;
						for (String classId : classStudentMap.keySet()) {
							if (first) {
								classIds = classId;
								first = false;
							} else
								classIds = classIds + "," + classId;
						}
					} else {
						boolean first = true;
						for (String classId : periodMap.keySet()) {
							if (first) {
								classIds = classId;
								first = false;
							} else
								classIds = classIds + "," + classId;
						}
					}
					ArrayList nameValuePairs = new ArrayList();

					Map<String, Map<String, String>> subjectWithStudentMap = (Map<String, Map<String, String>>) getIntent()
							.getExtras().getSerializable("subjectWithStudentMap");
					// subjectWithStudentMap must be present, because get is called on it directly;
					// for each subject it maps a register name to the subject id that student
					// takes.
					Map<String, String> studentSubjectMap = subjectWithStudentMap
							.get(subjectId);
					boolean first = true;
					for (String s : st_register_no) {
						if (studentSubjectMap != null) {
							String opt = studentSubjectMap.get(s);
							// Only students whose mapped subject equals this subject are written
							// into this subject's record.
							if (opt != null
									&& opt.equalsIgnoreCase(subjectId)) {
								String st_id = studentmap.get(s);
								// Flag 0 means listed in tempRegArr, that is absent; flag 1 means
								// present.
								String flag = "1";
								if (tempRegArr.contains(s))
									flag = "0";
								else
									flag = "1";
								String isOnLeave = "0";
								if (stuLeaveList.contains(s))
									isOnLeave = "1";
								String isOnCoCurr = "0";
								if (stuCoCurrLeaveList
										.contains(s))
									isOnCoCurr = "1";
								// Entries are st_id,flag,onLeave,onCoCurr joined by "__"; for ids
								// 11 absent and 12 present with no leave the text is
								// "11,0,0,0__12,1,0,0".
								if (first) {
									studentArray = studentArray + st_id + ","
											+ flag + "," + isOnLeave + ","
											+ isOnCoCurr;
									first = false;
								} else
									studentArray = studentArray + "__" + st_id
											+ "," + flag + ","
											+ isOnLeave + "," + isOnCoCurr;
							}
						}
					}

					nameValuePairs.add(new BasicNameValuePair("subId",
							subjectId));
					nameValuePairs.add(new BasicNameValuePair("attDate",
							getIntent().getExtras().getString("attDate")));
					nameValuePairs.add(new BasicNameValuePair("hoursheld",
							getIntent().getExtras().getString("hoursheld")));
					nameValuePairs.add(new BasicNameValuePair("dateandtime",
							getIntent().getExtras().getString("dateandtime")));
					nameValuePairs.add(new BasicNameValuePair("attTypeId",
							getIntent().getExtras().getString("attTypeId")));

					// Only batches belonging to this subject are sent
					String batchIds = getIntent().getExtras().getString(
							"batchId");
					if(batchIds!=null){
						for (String id : batchIds.split(",")){
							Map<String, String> map = (HashMap<String, String>) getIntent()
									.getExtras().getSerializable("subjectBatchMap");
							if (map != null && !map.isEmpty()){
								if (map.get(id).equalsIgnoreCase(subjectId)){
									nameValuePairs.add(new BasicNameValuePair("batchId",
											id));
								}
							}
						}
					}else{
						// With no batchId extra a single pair with a null value is added.
						nameValuePairs.add(new BasicNameValuePair("batchId",
								getIntent().getExtras().getString("batchId")));
					}

					nameValuePairs.add(new BasicNameValuePair("activityId",
							getIntent().getExtras().getString("activityId")));
					nameValuePairs.add(new BasicNameValuePair("userId",
							getIntent().getExtras().getString("userId")));
					nameValuePairs.add(new BasicNameValuePair("isTT", isTTStr));
					nameValuePairs.add(new BasicNameValuePair("version",
							Constants.versionName));
					nameValuePairs.add(new BasicNameValuePair("classArray",
							classIds));
					nameValuePairs.add(new BasicNameValuePair("periodArray",
							periodId));
					nameValuePairs.add(new BasicNameValuePair("teacherArray",
							teacherId));

					nameValuePairs.add(new BasicNameValuePair("studentArray",
							studentArray));
					// opt stays "" when subOptMap is null and becomes null when the subject has no
					// entry.
					String opt = "";
					if (subOptMap != null) {
						opt = subOptMap.get(subjectId);
					}
					String startTime = getIntent().getExtras().getString(
							"startTime");
					String endTime = getIntent().getExtras().getString(
							"endTime");
					String hourseHeld = getIntent().getExtras().getString(
							"hoursheld");
					String classNameNO = getIntent().getExtras().getString(
							"classNamesD");
					String subjectName = getIntent().getExtras().getString(
							"subjectNameD");
					String checkDuplicate = null;
					// Timetable sessions use the automatic check with isOpt; others use the manual
					// check, which derives the optional flag from subOptMap for the intent's
					// subId.
					if (isTT) {
						checkDuplicate = checkDuplicateForAutomatic(classIds,
								this.periodId, getIntent().getExtras()
										.getString("subId"), getIntent()
										.getExtras().getString("attDate"),
								getIntent().getExtras()
										.getString("activityId"), getIntent()
										.getExtras().getString("batchId"),
								getIntent().getExtras().getString("attTypeId"),
								isOpt);
					} else {
						checkDuplicate = checkDuplicateForMaunual(classIds,
								this.periodId, getIntent().getExtras()
										.getString("subId"), getIntent()
										.getExtras().getString("attDate"),
								getIntent().getExtras()
										.getString("activityId"), getIntent()
										.getExtras().getString("batchId"),
								getIntent().getExtras().getString("attTypeId"),
								subOptMap.get(getIntent().getExtras().getString(
										"subId")));
					}
					// A non-empty body other than "null\n" means the server already has this
					// entry; a failed request returns null, so the code goes on to save on the
					// device.
					if (checkDuplicate != null && checkDuplicate.length() != 0
							&& !checkDuplicate.equalsIgnoreCase("null\n")) {
						Toast.makeText(getBaseContext(),
								"Attedance Already Entered...",
								Toast.LENGTH_LONG).show();
						isInternetPresent = false;
					} else {

						// The SQLite copy is checked and written before any sync is attempted.
						if(!SQLiteHelper.getInstance(StudentsList.this).isDuplicateInSqlite(nameValuePairs, isOpt, opt, startTime, endTime, hourseHeld, classNameNO, subjectName)){

							SQLiteHelper.getInstance(StudentsList.this).saveAttendanceToLocalDB(nameValuePairs,isOpt,opt,startTime,endTime,hourseHeld,classNameNO,subjectName);

							// synchroniseWithServer's result becomes isInternetPresent; when it is
							// true the confirmation screen gets the connection-problem message.
							isInternetPresent = SyncWithServerHelper.synchroniseWithServer(StudentsList.this);

						}else{
							Toast.makeText(this,"Attendance already saved in device",Toast.LENGTH_LONG).show();
							isInternetPresent = false;
						}
					}

				}
				// Reached after the loop whatever happened to each subject, so the confirmation
				// screen always opens, and only the last subject's isInternetPresent decides its
				// message.
				Intent in = new Intent(StudentsList.this,AttendanceConfirmation.class);

				if(isInternetPresent){
					in.putExtra("message", "Connection problem. Attendance saved to device");
					in.putExtra("date", getIntent().getExtras().getString("date"));
					in.putExtra("reg", regnew_no);
					in.putExtra("hoursMsg", "");
				}
				else{
					in.putExtra("reg", regnew_no);
					in.putExtra("date", getIntent().getExtras().getString("date"));
					in.putExtra("hoursMsg", "");
				}
				startActivity(in);
				finish();

			} else {
				// Single-record path: classes come from the intent subject's classes in
				// subjectClassMap, then classStudentMap, then periodMap, and every student in
				// st_register_no is included.
				String classIds = "";
				String studentArray = "";
				if (!subjectClassMap.isEmpty()) {
					boolean first = true;
					for (String classId : subjectClassMap.get(getIntent()
							.getExtras().getString("subId"))) {
						if (first) {
							classIds = classId;
							first = false;
						} else
							classIds = classIds + "," + classId;
					}
				} else if (!classStudentMap.isEmpty()) {
					boolean first = true;
					for (String classId : classStudentMap.keySet()) {
						if (first) {
							classIds = classId;
							first = false;
						} else
							classIds = classIds + "," + classId;
					}
				} else {
					boolean first = true;
					for (String classId : periodMap.keySet()) {
						if (first) {
							classIds = classId;
							first = false;
						} else
							classIds = classIds + "," + classId;
					}
				}

				boolean first = true;
				for (String s : st_register_no) {
					String st_id = studentmap.get(s);
					String flag = "1";
					if (tempRegArr.contains(s))
						flag = "0";
					else
						flag = "1";

					String isOnLeave = "0";
					if (stuLeaveList.contains(s))
						isOnLeave = "1";

					String isOnCoCurr = "0";
					if (stuCoCurrLeaveList.contains(s))
						isOnCoCurr = "1";

					if (first) {
						studentArray = studentArray + st_id + "," + flag + ","
								+ isOnLeave + "," + isOnCoCurr;
						first = false;
					} else
						studentArray = studentArray + "__" + st_id + ","
								+ flag + "," + isOnLeave + "," + isOnCoCurr;
				}
				ArrayList nameValuePairs = new ArrayList();
				nameValuePairs.add(new BasicNameValuePair("subId", getIntent()
						.getExtras().getString("subId")));
				nameValuePairs.add(new BasicNameValuePair("attDate", getIntent()
						.getExtras().getString("attDate")));
				nameValuePairs.add(new BasicNameValuePair("hoursheld",
						getIntent().getExtras().getString("hoursheld")));
				nameValuePairs.add(new BasicNameValuePair("dateandtime",
						getIntent().getExtras().getString("dateandtime")));
				nameValuePairs.add(new BasicNameValuePair("attTypeId",
						getIntent().getExtras().getString("attTypeId")));
				nameValuePairs.add(new BasicNameValuePair("batchId",
						getIntent().getExtras().getString("batchId")));
				nameValuePairs.add(new BasicNameValuePair("activityId",
						getIntent().getExtras().getString("activityId")));
				nameValuePairs.add(new BasicNameValuePair("userId",
						getIntent().getExtras().getString("userId")));
				nameValuePairs.add(new BasicNameValuePair("isTT", isTTStr));
				nameValuePairs.add(new BasicNameValuePair("version",
						Constants.versionName));
				nameValuePairs.add(new BasicNameValuePair("classArray", classIds));
				nameValuePairs
						.add(new BasicNameValuePair("periodArray", periodId));
				nameValuePairs.add(new BasicNameValuePair("teacherArray",
						teacherId));

				nameValuePairs
						.add(new BasicNameValuePair("studentArray", studentArray));
				// opt is read only outside timetable sessions, and then subOptMap must not be
				// null.
				String opt = "";
				if (!isTT)
					opt = subOptMap.get(getIntent().getExtras().getString(
							"subId"));

				String startTime = getIntent().getExtras().getString(
						"startTime");
				String endTime = getIntent().getExtras().getString("endTime");
				String hourseHeld = getIntent().getExtras().getString(
						"hoursheld");
				String classNameNO = getIntent().getExtras().getString(
						"classNamesD");
				String subjectName = getIntent().getExtras().getString(
						"subjectNameD");
				String checkDuplicate = null;
				if (isTT) {
					checkDuplicate = checkDuplicateForAutomatic(classIds,
							periodId, getIntent().getExtras()
							.getString("subId"), getIntent()
							.getExtras().getString("attDate"),
							getIntent().getExtras().getString(
									"activityId"), getIntent()
									.getExtras().getString("batchId"),
							getIntent().getExtras().getString("attTypeId"),
							isOpt);
				} else {
					checkDuplicate = checkDuplicateForMaunual(classIds,
							periodId, getIntent().getExtras().getString(
									"subId"), getIntent().getExtras()
									.getString("attDate"), getIntent()
									.getExtras().getString("activityId"),
							getIntent().getExtras().getString("batchId"),
							getIntent().getExtras().getString("attTypeId"),
							subOptMap.get(getIntent().getExtras().getString(
									"subId")));
				}
				if (checkDuplicate != null && checkDuplicate.length() != 0
						&& !checkDuplicate.equalsIgnoreCase("null\n")) {
					Toast.makeText(this,
							"Attendance already taken...", Toast.LENGTH_LONG)
							.show();
				} else {


					// Here the confirmation screen opens only after a new local save; an entry
					// already in SQLite only shows a toast and keeps the teacher on the list.
					if(!SQLiteHelper.getInstance(StudentsList.this).isDuplicateInSqlite(nameValuePairs, isOpt, opt, startTime, endTime, hourseHeld, classNameNO, subjectName)){

						SQLiteHelper.getInstance(StudentsList.this).saveAttendanceToLocalDB(nameValuePairs,isOpt,opt,startTime,endTime,hourseHeld,classNameNO,subjectName);

						isInternetPresent = SyncWithServerHelper.synchroniseWithServer(StudentsList.this);

						Intent in = new Intent(StudentsList.this,AttendanceConfirmation.class);

						if(isInternetPresent){
							in.putExtra("message", "Connection problem. Attendance saved to device");
							in.putExtra("date", getIntent().getExtras().getString("date"));
							in.putExtra("reg", regnew_no);
							// This path passes hoursheld as hoursMsg; the other two paths pass an
							// empty string.
							in.putExtra("hoursMsg", hourseHeld);
						}
						else{
							in.putExtra("reg", regnew_no);
							in.putExtra("date", getIntent().getExtras().getString("date"));
							in.putExtra("hoursMsg", hourseHeld);
						}
						startActivity(in);
						finish();

					}else{
						Toast.makeText(this,"Attendance already saved in device",Toast.LENGTH_LONG).show();
					}
				}
			}
		} else {
			// Path with no subId extra; the records are built the same way as in the single-record
			// path.
			String classIds = "";
			if (!subjectClassMap.isEmpty()) {
				boolean first = true;
				for (String classId : subjectClassMap.get(getIntent().getExtras()
						.getString("subId"))) {
					if (first) {
						classIds = classId;
						first = false;
					} else
						classIds = classIds + "," + classId;
				}
			} else if (!classStudentMap.isEmpty()) {
				boolean first = true;
				for (String classId : classStudentMap.keySet()) {
					if (first) {
						classIds = classId;
						first = false;
					} else
						classIds = classIds + "," + classId;
				}
			} else {
				boolean first = true;
				for (String classId : periodMap.keySet()) {
					if (first) {
						classIds = classId;
						first = false;
					} else
						classIds = classIds + "," + classId;
				}
			}
			String studentArray = "";
			boolean first = true;
			for (String s : st_register_no) {
				String st_id = studentmap.get(s);
				String flag = "1";
				if (tempRegArr.contains(s)) flag = "0";
				else flag = "1";

				String isOnLeave = "0";
				if (stuLeaveList.contains(s)) isOnLeave = "1";

				String isOnCoCurr = "0";
				if (stuCoCurrLeaveList.contains(s)) isOnCoCurr = "1";

				if (first) {
					studentArray = studentArray + st_id + "," + flag + ","
							+ isOnLeave + "," + isOnCoCurr;
					first = false;
				} else studentArray = studentArray + "__" + st_id + "," + flag + ","
						+ isOnLeave + "," + isOnCoCurr;
			}
			ArrayList nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("subId", getIntent().getExtras().getString("subId")));
			nameValuePairs.add(new BasicNameValuePair("attDate", getIntent().getExtras().getString("attDate")));
			nameValuePairs.add(new BasicNameValuePair("hoursheld",
					getIntent().getExtras().getString("hoursheld")));
			nameValuePairs.add(new BasicNameValuePair("dateandtime",
					getIntent().getExtras().getString("dateandtime")));
			nameValuePairs.add(new BasicNameValuePair("attTypeId",
					getIntent().getExtras().getString("attTypeId")));
			nameValuePairs.add(new BasicNameValuePair("batchId",
					getIntent().getExtras().getString("batchId")));
			nameValuePairs.add(new BasicNameValuePair("activityId",
					getIntent().getExtras().getString("activityId")));
			nameValuePairs.add(new BasicNameValuePair("userId",
					getIntent().getExtras().getString("userId")));
			nameValuePairs.add(new BasicNameValuePair("isTT", isTTStr));
			nameValuePairs.add(new BasicNameValuePair("version",
					Constants.versionName));
			nameValuePairs.add(new BasicNameValuePair("classArray", classIds));
			nameValuePairs.add(new BasicNameValuePair("periodArray", periodId));
			nameValuePairs.add(new BasicNameValuePair("teacherArray",
					teacherId));

			nameValuePairs
					.add(new BasicNameValuePair("studentArray", studentArray));
			String opt = "";
			if (subOptMap != null)
				opt = subOptMap.get(getIntent().getExtras().getString("subId"));

			String startTime = getIntent().getExtras().getString("startTime");
			String endTime = getIntent().getExtras().getString("endTime");
			String hourseHeld = getIntent().getExtras().getString("hoursheld");
			String classNameNO = getIntent().getExtras().getString("classNamesD");
			String subjectName = getIntent().getExtras().getString("subjectNameD");
			String checkDuplicate = null;
			if (isTT) {
				checkDuplicate = checkDuplicateForAutomatic(classIds,
						periodId, getIntent().getExtras().getString("subId"),
						getIntent().getExtras().getString("attDate"),
						getIntent().getExtras().getString("activityId"),
						getIntent().getExtras().getString("batchId"),
						getIntent().getExtras().getString("attTypeId"), isOpt);
			} else {
				checkDuplicate = checkDuplicateForMaunual(classIds,
						periodId, getIntent().getExtras().getString("subId"),
						getIntent().getExtras().getString("attDate"),
						getIntent().getExtras().getString("activityId"),
						getIntent().getExtras().getString("batchId"),
						getIntent().getExtras().getString("attTypeId"), subOptMap
								.get(getIntent().getExtras().getString("subId")));
			}
			if (checkDuplicate != null && checkDuplicate.length() != 0
					&& !checkDuplicate.equalsIgnoreCase("null\n")) {
				Toast.makeText(this, "Attendance already taken..",
						Toast.LENGTH_LONG).show();
			} else {

				// Same order as the other paths with the test inverted: an entry already in SQLite
				// gives a toast, otherwise save, sync and open the confirmation screen.
				if (SQLiteHelper.getInstance(StudentsList.this).isDuplicateInSqlite(nameValuePairs, isOpt, opt, startTime, endTime, hourseHeld, classNameNO, subjectName)) {
					Toast.makeText(this, "Attendance already saved in device", Toast.LENGTH_LONG).show();
				} else {
					SQLiteHelper.getInstance(StudentsList.this).saveAttendanceToLocalDB(nameValuePairs, isOpt, opt, startTime, endTime, hourseHeld, classNameNO, subjectName);

					isInternetPresent = SyncWithServerHelper.synchroniseWithServer(StudentsList.this);

		            Intent in = new Intent(StudentsList.this,AttendanceConfirmation.class);

		            if(isInternetPresent){
		                in.putExtra("message", "Connection problem. Attendance saved to device");
		                in.putExtra("date", getIntent().getExtras().getString("date"));
		                in.putExtra("reg", regnew_no);
		                in.putExtra("hoursMsg", "");
		            }
		            else{
		                in.putExtra("reg", regnew_no);
		                in.putExtra("date", getIntent().getExtras().getString("date"));
		                in.putExtra("hoursMsg", "");
		            }
		            startActivity(in);
		            finish();
				}
			}
		}

	}

	/**
	 * Posts the query under the key Query and returns true when the body is "null" or "null\n",
	 * which an empty body also yields; otherwise, and after a network error that shows the
	 * connection dialog, it returns the isSaved argument.
	 */
	private boolean checkAttendance(String query, boolean isSaved) {
		boolean isSavedAlready = isSaved;
		ArrayList nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("Query", query));
		try {
			HttpPost httppost = new HttpPost(phpUrl + "?checkAttendance=true");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 180000;
			HttpConnectionParams
					.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 180000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// Execute HTTP Post Request
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(httppost);
			InputStream is = null;
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			sb.append(reader.readLine() + "\n");

			String line = "0";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			String phpResult = sb.toString();
			if (phpResult.equalsIgnoreCase("null")
					|| phpResult.equalsIgnoreCase("null\n")) {
				isSavedAlready = true;
			}

		} catch (Exception e) {
			onCreateDialog(CONNECTION_LOST_DIALOG_ID).show();
			Log.e("log_tag", "Error in http connection" + e.toString());
		}

		return isSavedAlready;
	}

	/**
	 * Builds one multi-row insert into attendance_period with a row for every period of every
	 * class; id, period and teacher go in unquoted and the date quoted, so id 9, teacher 4 and map
	 * {c1: [p1, p2]} give rows (9,p1,4,'d',4,'d'),(9,p2,4,'d',4,'d'). An empty map leaves the text
	 * ending in values.
	 */
	protected String getmAttPeriodQuery(String id,
			HashMap<String, ArrayList<String>> classPeriodMap, String teacher,
			String date) {
		Iterator iter = classPeriodMap.keySet().iterator();
		boolean first = true;
		String query = "INSERT INTO attendance_period(attendance_id, period_id, created_by, created_date, modified_by, last_modified_date ) values";
		while (iter.hasNext()) {
			String schemeId = (String) iter.next();
			for (String periodId : classPeriodMap.get(schemeId)) {
				if (first) {
					query = query + "(" + id + "," + periodId + "," + teacher
							+ ",'" + date + "'," + teacher + ",'" + date + "')";
					first = false;
				} else
					query = query + "," + "(" + id + "," + periodId + ","
							+ teacher + ",'" + date + "'," + teacher + ",'"
							+ date + "')";
			}
		}
		return query;
	}

	/**
	 * One attendance_class row per class key, in the map's iteration order; it yields the same
	 * text as getAttClassQuery.
	 */
	protected String getmAttClassQuery(String id,
			HashMap<String, ArrayList<String>> classPeriodMap, String teacher,
			String date) {
		boolean first = true;
		String query = "INSERT INTO attendance_class(attendance_id, class_schemewise_id, created_by, created_date, modified_by, last_modified_date ) values";
		for (String schemeId : classPeriodMap.keySet()) {
			if (first) {
				query = query + "(" + id + "," + schemeId + "," + teacher
						+ ",'" + date + "'," + teacher + ",'" + date + "')";
				first = false;
			} else
				query = query + "," + "(" + id + "," + schemeId + ","
						+ teacher + ",'" + date + "'," + teacher + ",'" + date
						+ "')";
		}
		return query;
	}

	/**
	 * Drops any earlier query pair from the caller's list, adds this query and posts it to the
	 * updateQuery action. The response is read into a local variable and not returned, so callers
	 * learn only of network failures, which show the connection dialog.
	 */
	protected void updateQuery(ArrayList nameValuePairs, String query,
			String date) {
		ArrayList nameValuePairs2 = new ArrayList();
		nameValuePairs2.addAll(nameValuePairs);
		Iterator iter = nameValuePairs2.iterator();
		while (iter.hasNext()) {
			Object  key = iter.next();
			if (((BasicNameValuePair)key).getName().equalsIgnoreCase("query")){
				nameValuePairs.remove(key);
			}
		}
		nameValuePairs.add(new BasicNameValuePair("query", query));
		try {
			HttpPost httppost = new HttpPost(phpUrl + "?updateQuery=true");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 180000;
			HttpConnectionParams
					.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 180000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// Execute HTTP Post Request
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(httppost);
			InputStream is = null;
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			sb.append(reader.readLine() + "\n");

			String line = "0";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			String phpResult = sb.toString();
		} catch (Exception e) {
			onCreateDialog(CONNECTION_LOST_DIALOG_ID).show();
		}
	}

	/**
	 * One attendance_student row per student in st_no: is_present is 0 when the name is in
	 * notPresent and 1 otherwise, and the two leave columns are 1 when the name is in the matching
	 * list; a name missing from map gives the text null as student_id.
	 */
	protected String getAttStudentQuery(String id, String[] st_no,
			ArrayList<String> notPresent, HashMap<String, String> map,
			String teacher, String date, ArrayList<String> onLeave,
			ArrayList<String> onCoCurricular) {
		String query = "";
		boolean first = true;
		query = "INSERT INTO attendance_student(attendance_id, student_id, is_present, is_on_leave, is_cocurricular_leave, created_by, created_date, modified_by, last_modified_date ) values";
		for (String s : st_no) {
			String studentId = map.get(s);
			String absent = "1";
			if (notPresent.contains(s))
				absent = "0";
			else
				absent = "1";

			String isOnLeave = "0";
			if (onLeave.contains(s))
				isOnLeave = "1";

			String isOnCoCurricular = "0";
			if (onCoCurricular.contains(s))
				isOnCoCurricular = "1";

			if (first) {
				query = query + "(" + id + "," + studentId + "," + absent + ","
						+ isOnLeave + "," + isOnCoCurricular + "," + teacher
						+ ",'" + date + "'," + teacher + ",'" + date + "')";
				first = false;
			} else
				query = query + ",(" + id + "," + studentId + "," + absent
						+ "," + isOnLeave + "," + isOnCoCurricular + ","
						+ teacher + ",'" + date + "'," + teacher + ",'" + date
						+ "')";
		}
		return query;
	}

	/**
	 * Splits the comma list and writes one attendance_instructor row per entry; "5,7" gives two
	 * rows, and the created_by and modified_by columns both take the teacher argument.
	 */
	protected String getAttTeacherQuery(String id, String teacherList,
			String teacher, String date) {
		String query = "";
		String[] s1 = teacherList.split(",");
		query = "INSERT INTO attendance_instructor(attendance_id, users_id, created_by, created_date, modified_by, last_modified_date ) values";
		boolean first = true;
		for (String s : s1) {
			if (first) {
				query = query + "(" + id + "," + s + "," + teacher + ",'"
						+ date + "'," + teacher + ",'" + date + "')";
				first = false;
			} else
				query = query + "," + "(" + id + "," + s + "," + teacher + ",'"
						+ date + "'," + teacher + ",'" + date + "')";
		}
		return query;
	}

	protected String getAttClassQuery(String id,
			HashMap<String, ArrayList<String>> classPeriodMap, String teacher,
			String date) {
		boolean first = true;
		String query = "INSERT INTO attendance_class(attendance_id, class_schemewise_id, created_by, created_date, modified_by, last_modified_date ) values";
		for (String schemeId : classPeriodMap.keySet()) {
			if (first) {
				query = query + "(" + id + "," + schemeId + "," + teacher
						+ ",'" + date + "'," + teacher + ",'" + date + "')";
				first = false;
			} else
				query = query + "," + "(" + id + "," + schemeId + ","
						+ teacher + ",'" + date + "'," + teacher + ",'" + date
						+ "')";
		}
		return query;
	}

	/**
	 * Same as getmAttPeriodQuery but takes the periods from a comma list rather than a class map;
	 * "p1,p2" gives two rows.
	 */
	protected String getAttPeriodQuery(String id, String periodList,
			String teacher, String date) {
		String[] s1 = periodList.split(",");
		boolean first = true;
		String query = "INSERT INTO attendance_period(attendance_id, period_id, created_by, created_date, modified_by, last_modified_date ) values";
		for (String s : s1) {
			if (first) {
				query = query + "(" + id + "," + s + "," + teacher + ",'"
						+ date + "'," + teacher + ",'" + date + "')";
				first = false;
			} else
				query = query + "," + "(" + id + "," + s + "," + teacher + ",'"
						+ date + "'," + teacher + ",'" + date + "')";
		}
		return query;
	}

	/**
	 * The messages are read from regnew_no, tempRegArr and leaveMessage when the dialog is built,
	 * so callers must set those fields before calling; an id outside the three cases returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case ABSENTEES_DIALOG_ID:
				// The count in the title is the size of tempRegArr, so leave students added there
				// are counted as absentees.
				dialog = new AlertDialog.Builder(this)
						.setTitle("Total Absentees:- ( "+ tempRegArr.size() +" )\nAbsentees List")
						.setMessage(regnew_no)
						.setPositiveButton("Confirm",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										// When updateDatabase starts the confirmation screen it
										// also finishes this activity.
										updateDatabase();
										isFirst=true; // still here when the entry was refused
									}
								})
						.setNegativeButton("Go Back",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										isFirst=true;
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								isFirst=true;
							}
						}).create();
				// Touching outside does not dismiss it, so the teacher has to confirm or go back.
				dialog.setCanceledOnTouchOutside(false);
				break;
			case LEAVE_DIALOG_ID:
				dialog = new AlertDialog.Builder(this)
						.setTitle("Students with Leave:-")
						.setMessage(leaveMessage)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										// The new absentees dialog reads the tempRegArr and
										// regnew_no that getLeaveStudents has just set.
										onCreateDialog(ABSENTEES_DIALOG_ID).show();
									}
								})
						.create();
				break;
			case CONNECTION_LOST_DIALOG_ID:
				dialog = new AlertDialog.Builder(this)
						.setTitle("Connection Problem")
						.setMessage("Please check your network connection")
						.setPositiveButton("Exit",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										// Exit finishes this activity and sends the user to the
										// home screen; Cancel only closes the dialog.
										finish();
										Intent intent = new Intent(
												Intent.ACTION_MAIN);
										intent.addCategory(Intent.CATEGORY_HOME);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
								}).setNegativeButton("Cancel", null).create();
				break;
		}

		return (dialog);
	}

	/**
	 * True when every character after trimming is a digit; "12 " gives true, "1a" gives false, and
	 * an empty or all-space string gives true because nothing is checked.
	 */
	protected Boolean checkNumeric(String string) {
		Boolean isNumeric = true;
		string = string.trim();
		for (char c : string.toCharArray()) {
			if (!Character.isDigit(c)) {
				isNumeric = false;

			}
		}
		return isNumeric;
	}

	/**
	 * For each non-blank class id in the comma list it posts to the getTotalHours action and
	 * appends each returned class's name and hours to the result. The result starts with a header,
	 * then a subject line when subName is given. It returns null when no request succeeds.
	 */
	private String getHourseForClass(String classes,
			ArrayList nameValuePairs, String subName) {
		String phpResult1 = null;
		boolean isFirst = true;
		if (classes != null) {
			String[] classArr = classes.split(",");
			for (int i = 0; i < classArr.length; i++) {
				if (classArr[i] != null && !classArr[i].trim().isEmpty()) {
					String hoursResult = "";
					// The pair is added to the caller's list and never removed, so the nth request
					// carries all n class ids sent so far.
					nameValuePairs.add(new BasicNameValuePair("hourseClass",
							classArr[i]));
					try {

						HttpPost httppost = new HttpPost(phpUrl
								+ "?getTotalHours=true");
						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs));
						HttpParams httpParameters = new BasicHttpParams();
						int timeoutConnection = 180000;
						HttpConnectionParams.setConnectionTimeout(
								httpParameters, timeoutConnection);
						int timeoutSocket = 180000;
						HttpConnectionParams.setSoTimeout(httpParameters,
								timeoutSocket);

						// Execute HTTP Post Request
						HttpClient httpclient = new DefaultHttpClient(
								httpParameters);
						HttpResponse response = httpclient.execute(httppost);
						InputStream is = null;
						HttpEntity entity = response.getEntity();
						is = entity.getContent();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(is, "iso-8859-1"), 8);
						StringBuilder sb = new StringBuilder();
						sb.append(reader.readLine() + "\n");

						String line = "0";
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						is.close();
						hoursResult = sb.toString();
						// The header is added once, and only after a request has succeeded.
						if (phpResult1 == null)
							phpResult1 = "\n\n"
									+ "Total Hours Taken So Far :\n\n";

					} catch (Exception e) {
						onCreateDialog(CONNECTION_LOST_DIALOG_ID).show();
						Log.e("log_tag", "Error in http connection"
								+ e.toString());
					}
					// The subject line is written once, before the first class's hours.
					if (subName != null && isFirst) {
						phpResult1 = phpResult1 + "Subject - " + subName + "\n";
						isFirst = false;
					}
					try {
						// A failed request leaves hoursResult as "", which is not valid JSON, so
						// it also ends in the toast.
						JSONArray jsonArray = new JSONArray(hoursResult);
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObj = jsonArray.getJSONObject(j);
							phpResult1 = phpResult1 + "Class - "
									+ jsonObj.getString("name") + " : "
									+ jsonObj.getString("hours") + "\n";
							// Class names are appended to remarksForWorkDiary as a comma list; the
							// field is not reset here, so names from earlier calls remain.
							if (remarksForWorkDiary != null)
								remarksForWorkDiary = remarksForWorkDiary
										+ "," + jsonObj.getString("name");
							else
								remarksForWorkDiary = jsonObj
										.getString("name");

						}
					} catch (JSONException e) {
						Toast.makeText(getBaseContext(),
								"Unable To Get Total Hours For This class...",
								Toast.LENGTH_LONG).show();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return phpResult1;
	}

	/**
	 * opt must hold two parts joined by "__" so that s[1] exists; isOptional is "1" when either
	 * part is "1", so "0__1" gives "1" and "0__0" gives "0", while a null opt gives "0". Returns
	 * the response body, or null after a network error that shows the connection dialog.
	 */
	protected String checkDuplicateForMaunual(String classList,
			String periodList, String subId, String attDate, String activityId,
			String batchId, String attType, String opt) {
		String isOptional = "1";
		if (opt != null) {
			String s[] = opt.split("__");
			if (!s[0].equalsIgnoreCase("1")
					&& !s[1].equalsIgnoreCase("1")) {
				isOptional = "0";
			} else
				isOptional = "1";
		} else
			isOptional = "0";
		ArrayList nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("classId", classList));
		nameValuePairs.add(new BasicNameValuePair("periodId", periodList));
		nameValuePairs.add(new BasicNameValuePair("attDate", attDate));
		nameValuePairs.add(new BasicNameValuePair("subId", subId));
		nameValuePairs.add(new BasicNameValuePair("activityId", activityId));
		nameValuePairs.add(new BasicNameValuePair("batchId", batchId));
		nameValuePairs.add(new BasicNameValuePair("attTypeId", attType));
		nameValuePairs.add(new BasicNameValuePair("isOpt", isOptional));
		try {
			// All values travel in the URL query string; activityId and batchId are added only
			// when non-empty.
			String url = phpUrl + "?getDuplicate=true&classId=" + classList
					+ "&periodId=" + periodList + "&attDate=" + attDate
					+ "&subId=" + subId + "&attTypeId=" + attType
					+ "&isOpt=" + isOptional;
			if (activityId != null && !activityId.isEmpty())
				url = url + "&activityId=" + activityId;
			if (batchId != null && !batchId.isEmpty())
				url = url + "&batchId=" + batchId;
			HttpPost httppost = new HttpPost(url);

			phpResult = null;
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 180000;
			HttpConnectionParams
					.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 180000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// Execute HTTP Post Request
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(httppost);
			InputStream is = null;
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			sb.append(reader.readLine() + "\n");

			String line = "0";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			phpResult = sb.toString();
		} catch (Exception e) {
			onCreateDialog(CONNECTION_LOST_DIALOG_ID).show();
		}

		return phpResult;
	}

	/**
	 * Sends opt straight through as isOpt with no reduction, and builds the same URL as the manual
	 * check. The client is created without the three-minute timeouts used by the other requests. A
	 * network error shows the connection dialog and returns null.
	 */
	protected String checkDuplicateForAutomatic(String classList,
			String periodList, String subId, String attDate, String activityId,
			String batchId, String attType, String opt) {
		try {
			String url = phpUrl + "?getDuplicate=true&classId=" + classList
					+ "&periodId=" + periodList + "&attDate=" + attDate
					+ "&subId=" + subId + "&attTypeId=" + attType
					+ "&isOpt=" + opt;
			if (activityId != null && !activityId.isEmpty())
				url = url + "&activityId=" + activityId;
			if (batchId != null && !batchId.isEmpty())
				url = url + "&batchId=" + batchId;
			HttpPost httppost = new HttpPost(url);
			phpResult = null;
			// Execute HTTP Post Request
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httppost);
			InputStream is = null;
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			sb.append(reader.readLine() + "\n");

			String line = "0";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			phpResult = sb.toString();
		} catch (Exception e) {
			onCreateDialog(CONNECTION_LOST_DIALOG_ID).show();
		}
		return phpResult;
	}

	/**
	 * The first press only warns and sets exit; the next press finishes the activity and opens the
	 * home screen.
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
	 * The onStart right after onCreate passes because isFirst1 is still true; any later onStart,
	 * for example after returning from another app, opens TeacherLoginForm and finishes this
	 * screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(!isFirst1) {
			startActivity(new Intent(StudentsList.this,TeacherLoginForm.class));
			finish();
		}
		isFirst1=false;

	}


}
