/*
 * Lists register numbers as selectable rows and lets the teacher mark absentees, confirm them in a
 * dialog and record the attendance. The submit listener collects selected rows into regArr.
 * getLeaveStudents deduplicates and sorts them into tempRegArr and the dialog text regnew_no. The
 * dialog's OK button calls updateDatabase, which builds the per-student record string, stores it
 * in SQLite, synchronises with the server and opens AttendanceConfirmation. Every input, such as
 * studentList, studentMap and the subject and schedule details, is read from the launching
 * intent's extras. The HTTP helpers post to Constants.phpUrl and read the whole response line by
 * line.
 */
package com.alravio.attendance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class InterDescStudentsList extends AppCompatActivity {

    ListView studentListView;
    /**
     * Register numbers from the "studentList" extra; their order fixes both the row order and the
     * order of entries in the record string.
     */
    String[] st_register_no;
    /**
     * regnew_no is built by appending, so it must be null before each rebuild or old text would be
     * kept.
     */
    String reg_no = null, regnew_no = null, leaveMessage = null;
    ArrayList<String> regArr = new ArrayList<String>();
    /**
     * Deduplicated, sorted absentees; both the dialog title count and updateDatabase read this
     * list.
     */
    ArrayList<String> tempRegArr = new ArrayList<String>();

    ArrayList<String> stuLeaveList = new ArrayList<String>();
    /**
     * Maps register number to student id for the record string; a register number absent from the
     * map yields the text "null" as its id through string concatenation.
     */
    HashMap<String, String> studentmap = new HashMap<String, String>();

    String teacherId, phpUrl = Constants.phpUrl;
    public String empWorkId, remarksForWorkDiary,
            workDiaryActivityId, phpResult, academicYear;
    String[] attendancetypeid = null;


    private boolean exit;


    Button submit;
    public boolean isFirst;

    static final int ABSENTEES_DIALOG_ID = 0;
    static final int LEAVE_DIALOG_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.studentsregisternumlist);
        isFirst = true;
        studentListView = (ListView) findViewById(R.id.listView1);
        submit = (Button) findViewById(R.id.button1);
        // The launching intent must carry extras with "studentList" and "studentMap"; a null array
        // would fail in the loop below.
        st_register_no = this.getIntent().getExtras().getStringArray("studentList");
        studentmap = (HashMap<String, String>) getIntent().getExtras().getSerializable("studentMap");

        ArrayList<StudentItem> studentDataList = new ArrayList<>();

        for (String regNo : st_register_no) {
            StudentItem std = new StudentItem();
            std.setRegName(regNo);
            studentDataList.add(std);
        }

        StudentListAdapter dataAdapter = new StudentListAdapter(getApplicationContext(), studentDataList);
        studentListView.setAdapter(dataAdapter);

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new list is built on each press, so earlier selections never leak into this
                // submission; regnew_no is cleared because getLeaveStudents appends to it.
                regArr = new ArrayList<String>();
                StudentListAdapter adapter = (StudentListAdapter) studentListView.getAdapter();
                for(StudentItem obj : adapter.getStudentList()){
                    if(obj.isSelected()){
                        regArr.add(obj.getRegName());
                    }
                }
                regnew_no = null;
                getLeaveStudents();
            }
        });
    }

    // collects the selected (absent) register numbers and asks for confirmation
    protected void getLeaveStudents() {
        // Duplicates are dropped while keeping first occurrences, then the list is sorted. For
        // selections B, A, B this gives [A, B] and the dialog text "A\n\nB".
        tempRegArr = new ArrayList<String>();

        for (String string : regArr) {

            if (!tempRegArr.contains(string)) {
                tempRegArr.add(string);
            }
        }

        Collections.sort(tempRegArr);

        for (String string : tempRegArr) {
            if (regnew_no == null) {
                regnew_no = string;

            } else {
                regnew_no += "\n\n" + string;
            }
        }
        // onCreateDialog is called directly, so a fresh dialog is built each time with the current
        // count and names.
        onCreateDialog(ABSENTEES_DIALOG_ID).show();

        return;

    }

    // saves the attendance locally and synchronises it with the server
    protected void updateDatabase() {

        // The same names are rejoined with single newlines for the confirmation screen.
        Collections.sort(tempRegArr);

        regnew_no = null;
        for (String string : tempRegArr) {
            if (regnew_no == null) {
                regnew_no = string;
            } else {
                regnew_no += "\n" + string;
            }
        }


        String attendanceData = "";
        boolean first = true;
        String attendancetypeIdStd;
        String studentId;
        // Each student becomes "id,type,0,0", where type is "0" if absent and "1" otherwise, and
        // entries are joined by "__". With A, B, C in order and B absent:
        // "idA,1,0,0__idB,0,0,0__idC,1,0,0".
        for (String regNo : st_register_no) {

            studentId = studentmap.get(regNo);
            if (tempRegArr.contains(regNo)) {
                attendancetypeIdStd = "0";

            } else {
                attendancetypeIdStd = "1";

            }
            // The first flag keeps a separator off the front of the string.
            if (first) {

                attendanceData += studentId + "," + attendancetypeIdStd + "," + 0 + "," + 0;
                first = false;
            } else {
                attendanceData += "__" + studentId + "," + attendancetypeIdStd + "," + 0 + "," + 0;
            }

        }

        String attendanceDetailsList = attendanceData;
        String subId = getIntent().getExtras().getString("subId");
        String attDate = getIntent().getExtras().getString("attDate");
        String hoursheld = getIntent().getExtras().getString("hoursheld");
        String dateandtime = getIntent().getExtras().getString("dateandtime");
        String attTypeId = getIntent().getExtras().getString("attTypeId");
        String userId = getIntent().getExtras().getString("userId");
        String version = getIntent().getExtras().getString("version");
        String startTime = getIntent().getExtras().getString("startTime");
        String endTime = getIntent().getExtras().getString("endTime");
        String scheduleId = getIntent().getExtras().getString("scheduleId");
        String subjectName = getIntent().getExtras().getString("subjectName");

        SQLiteHelper db = SQLiteHelper.getInstance(this);
        // A matching row already in SQLite stops the flow with a toast: nothing is saved or sent,
        // and the activity stays open.
        if(db.isInterdiscDuplicateInSqlite(subId,attDate,hoursheld,dateandtime,attTypeId,userId,version, attendanceDetailsList, startTime, endTime,subjectName,scheduleId)){
            Toast.makeText(this,"Attendance 3 in device",Toast.LENGTH_LONG).show();
        }else {

            db.saveInterdiscAttendanceToLocalDB(subId, attDate, hoursheld, dateandtime, attTypeId, userId, version, attendanceDetailsList, startTime, endTime,subjectName,scheduleId);

            // The returned flag is treated as an error indicator and chooses which extras the
            // confirmation screen gets.
            boolean isError = SyncWithServerHelper.synchroniseIntrWithServer(this);
            Intent attConfirmationIntent = new Intent(this, AttendanceConfirmation.class);
            // On error only "message" and "date" are sent, so AttendanceConfirmation shows the
            // message in red. On success no "message" is sent, so it shows its default success
            // text with the absentees and hours.
            if(isError) {
                attConfirmationIntent.putExtra("message", "Could Not Update Attendance Entry Please Try Again");
                attConfirmationIntent.putExtra("date", getIntent().getExtras().getString("date"));

            } else {
                attConfirmationIntent.putExtra("reg", regnew_no);
                attConfirmationIntent.putExtra("date", getIntent().getExtras().getString("date"));
                attConfirmationIntent.putExtra("hoursMsg", hoursheld);

            }
            startActivity(attConfirmationIntent);
            // Finishing here keeps Back from returning to an already submitted list.
            this.finish();
        }
    }

    /**
     * Posts the query as "Query" to the checkAttendance endpoint. It returns true when the
     * response is empty, is the literal text null, or the request fails. Otherwise it returns the
     * passed-in result unchanged.
     */
    private boolean checkAttendance(String query, boolean result) {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        InputStream is = null;
        String result1 = null;
        String line = null;
        nameValuePairs.add(new BasicNameValuePair("Query", query));
        try {
            HttpPost httppost = new HttpPost(phpUrl
                    + "?checkAttendance=true");
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            HttpEntity entity;
            try {
                response = httpclient.execute(httppost);
                entity = response.getEntity();

                is = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                // The first readLine is appended even when it is null, so an empty body becomes
                // "null\n"; that is why the check below also accepts "null\n".
                sb.append(reader.readLine() + "\n");
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                result1 = sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result1 == null || result1.equalsIgnoreCase("null")
                    || result1.equalsIgnoreCase("null\n")) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection" + e.toString());
        }
        return result;
    }

    /**
     * Replaces any existing pair named query, in any letter case, in the caller's own list, then
     * posts the list to the updateQuery endpoint. The response is read and discarded, and any
     * exception is caught without reaching the caller.
     */
    protected void updateQuery(ArrayList<NameValuePair> nameValuePairs,
                               String query, String id) {
        ArrayList<NameValuePair> nameValuePairsCopy = new ArrayList<NameValuePair>();
        nameValuePairsCopy.addAll(nameValuePairs);
        // Looping over a copy lets items be removed from the original without a
        // ConcurrentModificationException.
        for (NameValuePair nameValuePair : nameValuePairsCopy) {
            if (nameValuePair.getName().equalsIgnoreCase("query")) {
                nameValuePairs.remove(nameValuePair);
            }

        }
        nameValuePairs.add(new BasicNameValuePair("query", query));

        HttpPost httppost = new HttpPost(phpUrl
                + "?updateQuery=true");
        InputStream is = null;
        String line = null;
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();

            is = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();

            sb.append(reader.readLine() + "\n");
            while ((line = reader.readLine()) != null) {

                sb.append(line + "\n");
            }
            is.close();
            sb.toString();

        } catch (Exception e) {

        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog alertDialog = null;
        switch (id) {
            case ABSENTEES_DIALOG_ID:
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle("Confirm Absentees:- ( " + tempRegArr.size() + " )")
                        .setMessage(regnew_no)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        updateDatabase();

                                    }
                                })
                        .setNegativeButton("Cancel",
                                null)
                        .create();

                break;
        }
        if (alertDialog != null) {

            return (alertDialog);

        }
        return null;
    }

    /**
     * Returns true only if every character after trimming is a digit; an empty or all-blank string
     * also gives true because the loop never runs.
     */
    protected Boolean checkNumeric(String check) {
        Boolean isNumeric = true;
        char[] chars = check.trim().toCharArray();
        for (char c : chars) {
            if (Character.isDigit(c)) {
            } else {
                isNumeric = false;
            }
        }
        return isNumeric;
    }

    /**
     * The parameters travel in the URL query string. It returns the response text, with a newline
     * after each line, or null if the request or read fails. The same value is also stored in
     * phpResult.
     */
    protected String checkDuplicateEntryForIntrDescAttendance(String subId, String attDate, String scheduleId) {

        ArrayList<NameValuePair> nameValuePairs =
                new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("attDate", attDate));
        nameValuePairs.add(new BasicNameValuePair("subId", subId));
        nameValuePairs.add(new BasicNameValuePair("scheduleId", scheduleId));


        try {
            HttpPost httppost = new HttpPost(phpUrl
                    + "?getDuplicateForIntrDescAttendance=true&attDate=" + attDate + "&subId=" + subId
            + "&scheduleId=" + scheduleId);
            InputStream is = null;
            String result = null;
            String line = null;
            phpResult = null;
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            HttpEntity entity;

            try {
                response = httpclient.execute(httppost);
                entity = response.getEntity();

                is = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                sb.append(reader.readLine() + "\n");
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                result = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            phpResult = result;

        } catch (Exception e) {
            return null;
        }

        return phpResult;
    }


    @Override
    public void onBackPressed() {
        if (exit) {
            finish(); // finish activity
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit = true;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // After the first start, any restart sends the teacher to the login form and finishes this
        // list.
        if (!isFirst) { // if start after stop. to avoid onstart for first time.
            startActivity(new Intent(this, TeacherLoginForm.class));
            finish();
        }
        isFirst = false;
    }
}
