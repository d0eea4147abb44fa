/*
 * Shows one timetable slot for attendance entry and passes the teacher on to the student list.
 * onCreate reads the slot from intent extras. Most of them are "id__name" strings, whose name part
 * is displayed and whose id part is sent to the server. It fills the read-only fields and labels
 * the three attendance-type radio buttons from three server requests. On submit the listener
 * checks the server for an existing entry and fetches the students, then starts StudentsList with
 * the collected maps and finishes. The two dialogs rewrite periodId, endTime, the hours field and
 * teacherId before submit reads them, and each network helper writes its reply into the shared
 * phpResult field.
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
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launching intent must carry extras, because onCreate reads getExtras() directly. It also
 * uses classList, period, subject, attTypeId, adPeriodMapNew and periodHoursHeld without null
 * checks, so each of these must be present.
 */
public class ttAttendanceEntry extends AppCompatActivity {

    /**
     * Raw entries of the "adPeriod" extra, each "id__name"; one name can appear with several ids,
     * which onCreate merges into adPeriodMapNew.
     */
    String[] adPeriod;
    /**
     * Distinct names from adPeriod in first-seen order; they are the items of the
     * additional-period dialog and the keys looked up in adPeriodMapNew.
     */
    String[] adPeriodName;
    EditText tClass, ethrs;
    EditText tPeriod, tSubject, tBatch, tActivity;
    Button tSubmit, tAdPeriod, tTeacher;
    TextView tvtime, tv10, tv8;
    RadioGroup trg1;
    RadioButton trb1, trb2, trb3;
    /**
     * Attendance date as "year:month:day", built by updateDisplay and sent to the server as
     * attDate.
     */
    private String dbDate;
    int bt_id, act_id;
    int attendance_id;
    /**
     * Cleared by the first onStart; any later onStart sees false and redirects.
     */
    public boolean isFirst;
    String subject;
    String period;
    String phpUrl = Constants.phpUrl;
    /**
     * Raw text of the latest server reply. Each request in this class writes it, so a caller must
     * read it before the next request replaces it.
     */
    String phpResult;
    String userId;
    String classid = null, periodid = null, subid = null;
    String academic_year = null, actname = null, attendancetypename = null;
    /**
     * Hours of the main period alone, kept so the additional-period dialog can reset the hours
     * field or add other periods' hours on top.
     */
    String attendanceTypeId = null, currentPeriodTotalHours = null;
    String date = null, time = null, dateAndTime = null;
    String batchname = null;
    String[] act_name = null, dept_name = null, class_name = null, periodclass_name = null;
    String[] sub_name = null, attendance_name = null;
    String[] bt_name = null;

    HashMap<String, String> attendanceTypeMap = new HashMap<>();
    /**
     * Display key "register_no (first_name)" to student id, for the students of the current
     * submission.
     */
    HashMap<String, String> studentMap = new HashMap<>();
    /**
     * class_schemewise_id to the ids of its students, appended by getStudentListFromAttendance and
     * later walked for per-class duplicate checks.
     */
    HashMap<String, ArrayList<String>> classStudentMap = new HashMap<String, ArrayList<String>>();
    /**
     * Period name to its ids, comma-joined when one name has several; received as an extra and
     * extended in onCreate.
     */
    HashMap<String, String> adPeriodMapNew = new HashMap<>();
    /**
     * Period name to the hours it counts for, in the "h.mm" form that the dialog sums.
     */
    HashMap<String, String> periodHoursHeld = new HashMap<>();

    /**
     * Tick state for the two dialogs, index-aligned with adPeriodName and adTeacherName; the
     * dialogs write into them and the OK handlers read them.
     */
    boolean[] adPeriod_selected;
    boolean[] adTeacher_selected;

    String tttime;
    String dispDate = null;

    /**
     * Start and end of the slot taken from the period name; the additional-period dialog can move
     * endTime later.
     */
    String startTime;
    String endTime;
    ArrayList<String> batchList;
    ArrayList<String> classList, adPeriodName1;

    String activity;
    String batch;
    /**
     * periodId starts as the main period's ids and can become a comma list after the
     * additional-period dialog.
     */
    String periodId, clsNm;
    /**
     * userId, followed by the comma-joined ids of any additional teachers chosen.
     */
    String teacherId;
    String isOpt, attTypeId, clasSchmeId;
    String adTeacher[], adTeacherName[];
    static final int AD_PERIOD_DIALOG_ID = 0;
    static final int TEACHER_DIALOG_ID = 1;

    /**
     * Batch id to the subject id of the first subject code that used that batch, filled during
     * submit.
     */
    HashMap<String, String> subjectBatchMap = new HashMap<String, String>();
    /**
     * Subject id to that subject's display-key-to-subject map; the first map stored for a subject
     * is kept.
     */
    HashMap<String, Map<String, String>> subjectWithStudentMap = new HashMap<String, Map<String, String>>();
    /**
     * Full subject string to its subject codes, reloaded from the extras on submit.
     */
    HashMap<String, List<String>> subjectCodeMap = new HashMap<String, List<String>>();
    /**
     * Subject id to the class_schemewise_ids its students belong to.
     */
    HashMap<String, List<String>> subjectClassMap = new HashMap<String, List<String>>();
    /**
     * Received as an extra and handed on unchanged to StudentsList.
     */
    HashMap<String, ArrayList<String>> periodMap = new HashMap<String, ArrayList<String>>();

    private int mYear, mDay, mMonth;
    /**
     * Set by the first back press; the next back press leaves the app.
     */
    private boolean exit;



    /**
     * Runs in a fixed order: extras, then updateDisplay so dbDate and tvtime exist, then the
     * displays and three attendance-type requests, then dateAndTime, then the listeners. Moving
     * the date copy above updateDisplay would make dateAndTime start with "null".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.attendanceentryfromtimetable);

        // Must be true before onStart runs, so the start that follows this create is not
        // redirected to the login form.
        isFirst = true;

        tClass = (EditText) findViewById(R.id.tClass);
        tPeriod = (EditText) findViewById(R.id.tPeriod);
        tAdPeriod = (Button) findViewById(R.id.tPeriod1);
        tTeacher = (Button) findViewById(R.id.tTeacher);
        tSubject = (EditText) findViewById(R.id.tSub);
        tBatch = (EditText) findViewById(R.id.tBatch);
        tActivity = (EditText) findViewById(R.id.tActivity);
        ethrs = (EditText) findViewById(R.id.tHrs);
        trg1 = (RadioGroup) findViewById(R.id.tradioGroup1);
        trb1 = (RadioButton) findViewById(R.id.tradio0);
        trb2 = (RadioButton) findViewById(R.id.tradio1);
        trb3 = (RadioButton) findViewById(R.id.tradio2);


        tvtime = (TextView) findViewById(R.id.textView22);
        tv10 = (TextView) findViewById(R.id.textView10);
        tSubmit = (Button) findViewById(R.id.tSubmit);

        tv10.setText(getIntent().getExtras().getString("user_name"));
        userId = getIntent().getExtras().getString("userId");

        // teacherId starts equal to userId; the teacher dialog appends further ids to it.
        teacherId = userId;

        tttime = getIntent().getExtras().getString("time");

        subject = getIntent().getExtras().getString("subject");

        isOpt = getIntent().getExtras().getString("isOpt");
        attTypeId = getIntent().getExtras().getString("attTypeId");

        // batchList, classList, periodMap and the two maps below arrive as Serializable extras and
        // are cast without checks, so the sender must put exactly these collection types.
        batchList = (ArrayList<String>) getIntent().getExtras().getSerializable("batchList");

        periodMap = (HashMap<String, ArrayList<String>>) getIntent().getExtras().getSerializable("periodMap");

        batch = getIntent().getExtras().getString("batch");

        activity = getIntent().getExtras().getString("activity");
        classList = (ArrayList<String>) getIntent().getExtras().getSerializable("classList");
        period = getIntent().getExtras().getString("period");
        adPeriodMapNew = (HashMap<String, String>) getIntent().getExtras().getSerializable("adPeriodMapNew");
        periodHoursHeld = (HashMap<String, String>) getIntent().getExtras().getSerializable("periodHoursHeld");
        // Additional periods are optional; without the extra, adPeriodName and adPeriod_selected
        // stay null and the period dialog's OK handler does nothing.
        if (getIntent().getExtras().getSerializable("adPeriod") != null) {
            adPeriod = (String[]) getIntent().getExtras().getSerializable("adPeriod");
            adPeriod_selected = new boolean[adPeriod.length];
            adPeriodName1 = new ArrayList<String>();

            for (int i = 0; i < adPeriod.length; i++) {
                // Entries that are null or the text "null" are skipped, but their slots still
                // count in adPeriod_selected's length.
                if (adPeriod[i] != null && !adPeriod[i].equalsIgnoreCase("null")) {
                    if (!adPeriodName1.contains(adPeriod[i].split("__")[1]))
                        adPeriodName1.add(adPeriod[i].split("__")[1]);

                    // Groups ids by name. For example, "7__P2 {10:00-11:00}" followed by "9__P2
                    // {10:00-11:00}" maps that name to "7,9". The map came from the extras, so a
                    // name already present there also gets the new ids appended.
                    if (!adPeriodMapNew.containsKey(adPeriod[i].split("__")[1])) {
                        String id = adPeriod[i].split("__")[0];
                        adPeriodMapNew.put(adPeriod[i].split("__")[1], id);
                    } else {
                        String id = adPeriodMapNew.remove(adPeriod[i].split("__")[1]) + "," + adPeriod[i].split("__")[0];
                        adPeriodMapNew.put(adPeriod[i].split("__")[1], id);
                    }
                }
            }

            // Copies the distinct names into the array form setMultiChoiceItems takes.
            // adPeriod_selected is sized by adPeriod, so it can be longer, and the OK handler
            // reads only its first adPeriodName.length slots.
            adPeriodName = new String[adPeriodName1.size()];

            for (int i = 0; i < adPeriodName1.size(); i++) {
                if (adPeriodName1.get(i) != null)
                    adPeriodName[i] = adPeriodName1.get(i);
            }
        }

        // The main period's name must be a key of adPeriodMapNew, or periodId starts as null; the
        // period extra uses the same "id__name" form.
        periodId = adPeriodMapNew.get(period.split("__")[1]);

        if (getIntent().getExtras().getSerializable("adTeacher") != null) {
            adTeacher = (String[]) getIntent().getExtras().getSerializable("adTeacher");
            adTeacher_selected = new boolean[adTeacher.length];

            // Names are taken in order, so index i names adTeacher[i] and matches
            // adTeacher_selected[i]; each entry must contain "__".
            adTeacherName = new String[adTeacher.length];
            for (int i = 0; i < adTeacher.length; i++) {
                adTeacherName[i] = adTeacher[i].split("__")[1];
            }
        }

        // The date parts are used as given, with no offset, in both date strings that
        // updateDisplay builds.
        mYear = getIntent().getExtras().getInt("mYear");
        mMonth = getIntent().getExtras().getInt("mMonth");
        mDay = getIntent().getExtras().getInt("mDay");

        updateDisplay();


        // Joins the class names for display: "3__CSE A" and "4__CSE B" give "CSE A, CSE B". The
        // field is empty at first, and the length test relies on that.
        for (String cls : classList) {
            String[] line = cls.split("__");

            if (tClass.getText().toString().length() > 0) {
                tClass.setText(tClass.getText().toString() + ", " + line[1]);
            } else
                tClass.setText(line[1]);
        }

        String[] line = period.split("__");
        tPeriod.setText(line[1]);

        // period names carry their time range as "{start-end}"
        String time = line[1].split("\\{")[1];
        time = time.split("-")[0];

        // For the name "P1 {09:00-10:00}", the text after "{" is "09:00-10:00}", so startTime is
        // "09:00" and endTime is "10:00" once the closing brace is cut.
        String time1 = line[1].split("\\{")[1];
        time1 = time1.split("-")[1];
        time1 = time1.substring(0, time1.length() - 1);

        startTime = time;
        endTime = time1;

        // Hours come from periodHoursHeld by period name; without an entry the slot counts as "1".
        if (periodHoursHeld.containsKey(line[1])) {
            ethrs.setText(periodHoursHeld.get(line[1]));
            currentPeriodTotalHours = periodHoursHeld.get(line[1]);
        } else {
            currentPeriodTotalHours = "1";
            ethrs.setText("1");
        }

        // The literal "null" marks a slot with no subject, and the field is then cleared.
        if (!subject.equalsIgnoreCase("null")) {
            String[] sub = subject.split("__");
            tSubject.setText(sub[1]);
        } else {
            tSubject.setText(null);
        }


        // Several batches are shown comma-joined by name. Otherwise the single batch extra is
        // used, and a missing or "null" batch shows the placeholder.
        if (batchList != null && !batchList.isEmpty()) {
            boolean first = true;
            for (String btch : batchList) {
                if (first) {
                    String[] b = btch.split("__");
                    tBatch.setText(b[1]);
                    first = false;
                } else {
                    String[] b = btch.split("__");
                    tBatch.setText(tBatch.getText() + ", " + b[1]);
                }
            }
        } else {
            if (batch != null && !batch.equalsIgnoreCase("null")) {
                String[] bt = batch.split("__");
                tBatch.setText(bt[1]);
            } else
                tBatch.setText("--Select--");
        }

        if (activity != null && !activity.equalsIgnoreCase("null")) {
            String[] act = activity.split("__");
            tActivity.setText(act[1]);
        } else
            tActivity.setText("--Select--");

        // An attTypeId of "1", "2" or "3" ticks the matching radio button; any other value leaves
        // none ticked.
        if (attTypeId.equalsIgnoreCase("1")) {
            trb1.setChecked(true);
        } else if (attTypeId.equalsIgnoreCase("2")) {
            trb2.setChecked(true);
        } else if (attTypeId.equalsIgnoreCase("3")) {
            trb3.setChecked(true);
        }

        // Three near-identical blocks follow, one per radio button, each with its own query flag.
        // They run one after another, and each waits for its reply before the next starts.
        try {
            HttpPost httppost = new HttpPost(phpUrl + "?attendancetype=true");
            Log.i("attendancetype", "" + httppost);
            phpResult = "null"; // what a failed request leaves: the parse below reports it

            DefaultHttpClient httpclient = new DefaultHttpClient();
            try {
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();

                InputStream is = entity.getContent();
                // The reply is decoded as ISO-8859-1 through a reader with an 8-char buffer, then
                // rebuilt line by line with "\n" after each line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                // The first line is appended before the loop, so for an empty body readLine
                // returns null and phpResult becomes "null\n". Other checks in this class test for
                // that form.
                sb.append(reader.readLine() + "\n");
                String responseLine;
                while ((responseLine = reader.readLine()) != null) {
                    sb.append(responseLine + "\n");
                }
                is.close();
                phpResult = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection" + e.toString());
        }

        try {
            // Each record's "name" overwrites the label, so with several records the last one
            // wins; an empty array keeps the layout's label.
            JSONArray jArray = new JSONArray(phpResult);
            attendance_name = new String[jArray.length()];
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);
                trb1.setText(json.getString("name"));
            }
        } catch (JSONException e) {
            Toast.makeText(getBaseContext(), "No Attendance Type Found", Toast.LENGTH_LONG).show();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        try {
            // Same request and parse as above, for the second radio button.
            HttpPost httppost = new HttpPost(phpUrl + "?attendancetype1=true");
            Log.i("attendancetype1", "" + httppost);
            phpResult = "null"; // what a failed request leaves: the parse below reports it

            DefaultHttpClient httpclient = new DefaultHttpClient();

            try {
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();

                InputStream is = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                sb.append(reader.readLine() + "\n");
                String responseLine;
                while ((responseLine = reader.readLine()) != null) {
                    sb.append(responseLine + "\n");
                }
                is.close();
                phpResult = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection" + e.toString());
        }
        try {
            JSONArray jArray = new JSONArray(phpResult);
            attendance_name = new String[jArray.length()];
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);
                trb2.setText(json.getString("name"));

            }
        } catch (JSONException e) {
            Toast.makeText(getBaseContext(), "No Attendance Type Found", Toast.LENGTH_LONG).show();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        try {
            // Same again for the third radio button.
            HttpPost httppost = new HttpPost(phpUrl + "?attendancetype2=true");
            Log.i("attendancetype2", "" + httppost);
            phpResult = "null"; // what a failed request leaves: the parse below reports it

            DefaultHttpClient httpclient = new DefaultHttpClient();
            try {
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();

                InputStream is = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                sb.append(reader.readLine() + "\n");
                String responseLine;
                while ((responseLine = reader.readLine()) != null) {
                    sb.append(responseLine + "\n");
                }
                is.close();
                phpResult = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection" + e.toString());
        }

        try {
            JSONArray jArray = new JSONArray(phpResult);
            attendance_name = new String[jArray.length()];
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);
                trb3.setText(json.getString("name"));
            }
        } catch (JSONException e) {
            Toast.makeText(getBaseContext(), "No Attendance Type Found", Toast.LENGTH_LONG).show();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        date = dbDate;
        // this.time is needed because the local variable time declared earlier in the method hides
        // the field; tvtime already holds the "time" extra set by updateDisplay.
        this.time = tvtime.getText().toString();
        // dateAndTime is fixed here, before any dialog can run, as dbDate, a space and the time
        // text.
        dateAndTime = date + " " + this.time;

        // Handles the whole slot at once. It joins the class ids, checks for existing attendance
        // and gathers students, then either shows a toast and stays or starts StudentsList and
        // finishes.
        tSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The buttons share one group, so at most one is checked and its label is kept.
                if (trb1.isChecked())
                    attendancetypename = trb1.getText().toString();
                if (trb2.isChecked())
                    attendancetypename = trb2.getText().toString();
                if (trb3.isChecked())
                    attendancetypename = trb3.getText().toString();

                // Class ids joined by commas for the server: "3__CSE A" and "4__CSE B" give "3,4".
                String classIds = "";
                for (String cls : classList) {
                    String[] line = cls.split("__");
                    if (classIds.equalsIgnoreCase("")) {
                        classIds = line[0];
                    } else
                        classIds = classIds + "," + line[0];
                }

                // There are three paths: a subject with subject codes in the extras, a subject
                // without them, and no subject at all. Each stops on a duplicate or on an empty
                // student list.
                if (subject != null && !subject.isEmpty() && !subject.equalsIgnoreCase("null")) {
                    // subjectCodeMap is keyed by the full subject string and lists codes in
                    // "id__..." form; the id part of each code is the subject id sent to the
                    // server.
                    subjectCodeMap = (HashMap<String, List<String>>) getIntent().getExtras().getSerializable("subjectCodeMap");
                    if (subjectCodeMap != null && !subjectCodeMap.isEmpty()) {
                        String updatedBatchId = null;
                        boolean flag = false;
                        // Each code gets its own duplicate check and student fetch, and the loop
                        // goes on through the remaining codes even after a duplicate is found.
                        for (String subCode : subjectCodeMap.get(subject)) {
                            String[] act = null;
                            if (activity != null)
                                act = activity.split("__");
                            String activityId = null;
                            if (act != null)
                                activityId = act[0];

                            String[] s = subCode.split("__");
                            // batchSubjectMap maps a subject code to "batchId__..." text. When the
                            // map is non-empty, each code must be a key, since its value is split
                            // without a check.
                            Map<String, String> batchSubjectMap = (Map<String, String>) getIntent().getExtras().getSerializable("batchSubjectMap");
                            String batchId = null;
                            String[] parts = null;
                            if (batchSubjectMap != null && !batchSubjectMap.isEmpty()) {
                                parts = batchSubjectMap.get(subCode).split("__");
                                if (parts != null) {
                                    batchId = parts[0];
                                    // Keeps each batch once: codes A, B and C on batches 5, 6 and
                                    // 5 give updatedBatchId "5,6", and map batch 5 to A's subject
                                    // id and batch 6 to B's.
                                    if (!subjectBatchMap.containsKey(parts[0])) {
                                        subjectBatchMap.put(parts[0], s[0]);
                                        if (updatedBatchId == null || updatedBatchId.length() == 0) {
                                            updatedBatchId = parts[0];
                                        } else
                                            updatedBatchId = updatedBatchId + "," + parts[0];
                                    }
                                }
                            }


                            // All class ids are checked together here. Any reply other than empty
                            // or "null\n" counts as existing attendance; a failed request returns
                            // null, which counts as none.
                            String duplicateErrorMsg = checkDuplicate(classIds, periodId, s[0], dbDate, activityId, batchId, attTypeId, isOpt);
                            if (duplicateErrorMsg != null && duplicateErrorMsg.length() != 0 && !duplicateErrorMsg.equalsIgnoreCase("null\n")) {
                                flag = true;
                            } else {
                                Map<String, String> subjectStudentMap = getStudentListFromAttendance(classIds, s[0], batchId);
                                if (!subjectStudentMap.isEmpty()) {
                                    // Merges by display key, keeping the first id seen, so a
                                    // student returned for two codes appears once in studentMap.
                                    if (!studentMap.isEmpty()) {
                                        // add subject student map to overall
                                        for (String key : subjectStudentMap.keySet()) {
                                            if (!studentMap.containsKey(key)) {
                                                studentMap.put(key, subjectStudentMap.get(key));
                                            }
                                        }
                                    } else {
                                        studentMap.putAll(subjectStudentMap);
                                    }
                                }
                            }
                        }


                        // One duplicate among the codes blocks the whole submission.
                        if (flag) {
                            Toast.makeText(getBaseContext(), "Attedance Already Entered...", Toast.LENGTH_LONG).show();
                        } else {
                            String[] act = null;
                            if (activity != null)
                                act = activity.split("__");
                            String activityId = null;
                            if (act != null)
                                activityId = act[0];
                            String stuLis[] = new String[studentMap.size()];

                            int indexI = 0;
                            for (String s : studentMap.keySet()) {
                                stuLis[indexI] = s;
                                indexI++;
                            }
                            // Keys are sorted as strings, so "10 (X)" comes before "9 (Y)";
                            // StudentsList receives them in this order.
                            Arrays.sort(stuLis);

                            // StudentsList is started only with at least one student; otherwise
                            // the user stays here with a toast.
                            if (stuLis.length > 0) {
                                Intent i = new Intent(ttAttendanceEntry.this, StudentsList.class);
                                i.putExtra("classId", clsNm);
                                i.putExtra("classSchemeId", clasSchmeId);
                                i.putExtra("periodId", periodId);
                                // On this path subId carries the full subject string, while the
                                // other two paths pass only its id part.
                                i.putExtra("subId", subject);
                                i.putExtra("attDate", dbDate);
                                i.putExtra("hoursheld", ethrs.getText().toString());
                                i.putExtra("dateandtime", dateAndTime);
                                i.putExtra("attTypeId", attTypeId);
                                // batchId is the comma list of distinct batches built above, or
                                // null when no code had a batch.
                                i.putExtra("batchId", updatedBatchId);
                                i.putExtra("activityId", activityId);
                                i.putExtra("studentList", stuLis);
                                i.putExtra("studentMap", studentMap);
                                i.putExtra("userId", userId);
                                i.putExtra("classList", classList);
                                i.putExtra("teacherId", teacherId);
                                // classStudentMap, subjectClassMap and subjectWithStudentMap are
                                // the maps that getStudentListFromAttendance filled during this
                                // submit.
                                i.putExtra("classStudentMap", classStudentMap);
                                i.putExtra("isTT", true);
                                i.putExtra("date", dispDate);
                                i.putExtra("subjectBatchMap", subjectBatchMap);
                                i.putExtra("subjectCodeMap", subjectCodeMap);
                                i.putExtra("subjectWithStudentMap", subjectWithStudentMap);
                                i.putExtra("subjectClassMap", subjectClassMap);
                                i.putExtra("periodMap", periodMap);
                                i.putExtra("isOpt", isOpt);
                                i.putExtra("startTime", startTime);
                                i.putExtra("endTime", endTime);
                                i.putExtra("classNamesD",tClass.getText().toString());
                                i.putExtra("subjectNameD",tSubject.getText().toString());
                                // finish follows, so back from StudentsList does not return to
                                // this slot.
                                startActivity(i);
                                //Close this activity
                                finish();
                            } else {
                                Toast.makeText(getBaseContext(), "No Students Found...", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // A single batch is taken from the batch extra; without it batchId stays
                        // null and no batch filter is sent.
                        String[] bt = null;
                        if (batch != null)
                            bt = batch.split("__");
                        String batchId = null;
                        if (bt != null)
                            batchId = bt[0];
                        String[] sub = subject.split("__");

                        // studentMap is replaced here, not merged.
                        studentMap = getStudentListFromAttendance(classIds, sub[0], batchId);

                        String stuLis[] = new String[studentMap.size()];

                        int indexI = 0;
                        for (String s : studentMap.keySet()) {
                            stuLis[indexI] = s;
                            indexI++;
                        }
                        Arrays.sort(stuLis);

                        String[] act = null;
                        if (activity != null)
                            act = activity.split("__");
                        String activityId = null;
                        if (act != null)
                            activityId = act[0];

                        boolean flag = false;

                        String duplicateErrorMsg = null;

                        // The classes walked here are the ones filled in by the student fetch just
                        // above. The first class with an entry decides.
                        for (String classId : classStudentMap.keySet()) {
                            duplicateErrorMsg = checkDuplicate(classId, periodId, sub[0], dbDate, activityId, batchId, attTypeId, isOpt);
                            if (duplicateErrorMsg != null && duplicateErrorMsg.length() != 0 && !duplicateErrorMsg.equalsIgnoreCase("null\n"))
                                break;
                        }

                        // duplicateErrorMsg keeps the reply for the class that broke the loop, or
                        // else the last class checked. With no classes it stays null and counts as
                        // no duplicate.
                        if (duplicateErrorMsg != null && duplicateErrorMsg.length() != 0 && !duplicateErrorMsg.equalsIgnoreCase("null\n")) {
                            flag = true;
                        }

                        if (flag) {
                            Toast.makeText(getBaseContext(), "Attedance Already Entered...", Toast.LENGTH_LONG).show();
                        } else {
                            if (stuLis.length > 0) {
                                Intent i = new Intent(ttAttendanceEntry.this, StudentsList.class);
                                i.putExtra("classId", clsNm);
                                i.putExtra("classSchemeId", clasSchmeId);
                                i.putExtra("periodId", periodId);
                                i.putExtra("subId", sub[0]);
                                i.putExtra("attDate", dbDate);
                                i.putExtra("hoursheld", ethrs.getText().toString());
                                i.putExtra("dateandtime", dateAndTime);
                                i.putExtra("attTypeId", attTypeId);
                                i.putExtra("batchId", batchId);
                                i.putExtra("activityId", activityId);
                                i.putExtra("studentList", stuLis);
                                i.putExtra("studentMap", studentMap);
                                i.putExtra("userId", userId);
                                i.putExtra("classList", classList);
                                i.putExtra("teacherId", teacherId);
                                i.putExtra("classStudentMap", classStudentMap);
                                i.putExtra("isTT", true);
                                i.putExtra("date", dispDate);
                                i.putExtra("subjectClassMap", subjectClassMap);
                                i.putExtra("periodMap", periodMap);
                                i.putExtra("isOpt", isOpt);
                                i.putExtra("startTime", startTime);
                                i.putExtra("endTime", endTime);
                                i.putExtra("classNamesD",tClass.getText().toString());
                                i.putExtra("subjectNameD",tSubject.getText().toString());
                                startActivity(i);
                                //Close this activity
                                finish();
                            } else {
                                Toast.makeText(getBaseContext(), "No Students Found...", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    // No subject: the same steps as the path above, with the batch extra as the
                    // filter.
                    String[] bt = null;
                    if (batch != null)
                        bt = batch.split("__");
                    String batchId = null;
                    if (bt != null)
                        batchId = bt[0];
                    // With subject "null", sub stays two nulls, so sub[0] is null and string
                    // concatenation sends "subId=null" in the request URL; subjectWithStudentMap
                    // then gets an entry under a null key.
                    String[] sub = new String[2];

                    if(!subject.equalsIgnoreCase("null"))
                        sub = subject.split("__");

                    studentMap = getStudentListFromAttendance(classIds, sub[0], batchId);

                    String stuLis[] = new String[studentMap.size()];

                    int indexI = 0;
                    for (String s : studentMap.keySet()) {
                        stuLis[indexI] = s;
                        indexI++;
                    }
                    Arrays.sort(stuLis);

                    String[] act = null;
                    if (activity != null)
                        act = activity.split("__");
                    String activityId = null;
                    if (act != null)
                        activityId = act[0];

                    boolean flag = false;

                    String duplicateErrorMsg = null;

                    for (String classId : classStudentMap.keySet()) {
                        duplicateErrorMsg = checkDuplicate(classId, periodId, sub[0], dbDate, activityId, batchId, attTypeId, isOpt);
                        if (duplicateErrorMsg != null && duplicateErrorMsg.length() != 0 && !duplicateErrorMsg.equalsIgnoreCase("null\n"))
                            break;
                    }

                    if (duplicateErrorMsg != null && duplicateErrorMsg.length() != 0 && !duplicateErrorMsg.equalsIgnoreCase("null\n")) {
                        flag = true;
                    }

                    if (flag) {
                        Toast.makeText(getBaseContext(), "Attedance Already Entered...", Toast.LENGTH_LONG).show();
                    } else {
                        if (stuLis.length > 0) {
                            Intent i = new Intent(ttAttendanceEntry.this, StudentsList.class);
                            i.putExtra("classId", clsNm);
                            i.putExtra("classSchemeId", clasSchmeId);
                            i.putExtra("periodId", periodId);
                            i.putExtra("subId", sub[0]);
                            i.putExtra("attDate", dbDate);
                            i.putExtra("hoursheld", ethrs.getText().toString());
                            i.putExtra("dateandtime", dateAndTime);
                            i.putExtra("attTypeId", attTypeId);
                            i.putExtra("batchId", batchId);
                            i.putExtra("activityId", activityId);
                            i.putExtra("studentList", stuLis);
                            i.putExtra("studentMap", studentMap);
                            i.putExtra("userId", userId);
                            i.putExtra("classList", classList);
                            i.putExtra("teacherId", teacherId);
                            i.putExtra("classStudentMap", classStudentMap);
                            i.putExtra("isTT", true);
                            i.putExtra("date", dispDate);
                            i.putExtra("subjectClassMap", subjectClassMap);
                            i.putExtra("periodMap", periodMap);
                            i.putExtra("isOpt", isOpt);
                            i.putExtra("startTime", startTime);
                            i.putExtra("endTime", endTime);
                            i.putExtra("classNamesD",tClass.getText().toString());
                            i.putExtra("subjectNameD",tSubject.getText().toString());
                            startActivity(i);
                            //Close this activity
                            finish();
                        } else {
                            Toast.makeText(getBaseContext(), "No Students Found...", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        // showDialog builds each dialog once through onCreateDialog and reuses it afterwards, so
        // the ticks kept in the selection arrays survive closing and reopening.
        tAdPeriod.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showDialog(AD_PERIOD_DIALOG_ID);
            }

        });

        tTeacher.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showDialog(TEACHER_DIALOG_ID);
            }

        });


    }

    /**
     * Asks the server whether attendance already exists for the slot and returns the raw reply;
     * callers treat null, empty and "null\n" as no entry. The parameters are concatenated into the
     * query string as given, and the call overwrites phpResult.
     */
    protected String checkDuplicate(String classId, String periodId, String subId, String attDate, String activityId, String batchId, String attTypeId, String isOpt) {
        try {
            String dynamicUrl = phpUrl + "?getDuplicate=true&classId=" + classId + "&periodId=" + periodId + "&attDate=" + attDate + "&subId=" + subId + "&attTypeId=" + attTypeId + "&isOpt=" + isOpt;

            // activityId and batchId are added only when non-empty; batchId can itself be a comma
            // list.
            if (activityId != null && !activityId.isEmpty())
                dynamicUrl += "&activityId=" + activityId;

            if (batchId != null && !batchId.isEmpty())
                dynamicUrl += "&batchId=" + batchId;

            HttpPost httppost = new HttpPost(dynamicUrl);
            phpResult = null;

            DefaultHttpClient httpclient = new DefaultHttpClient();
            try {
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();

                InputStream is = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                sb.append(reader.readLine() + "\n");
                String line = "0";
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                phpResult = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Null here means the request could not be built. A request that fails while running
            // also ends as null, since phpResult was cleared before it.
            return null;
        }

        return phpResult;
    }

    /**
     * Builds both date strings from the fields: year Y, month M and day D give dbDate "Y:M:D" and
     * dispDate "D/M/Y". It also shows the "time" extra, which onCreate later reads back from
     * tvtime.
     */
    private void updateDisplay() {
        dbDate = mYear + ":" + mMonth + ":" + mDay;
        dispDate = mDay + "/" + mMonth + "/" + mYear;
        tvtime.setText(tttime);
    }


    /**
     * Fetches the attendance types as name to id. On a failed request the map comes back empty. On
     * bad JSON it holds the records read before the error, and a toast is shown.
     */
    public HashMap<String, String> getAttendanceTypesMap() {
        HashMap<String, String> attendanceTypesMap = new HashMap<String, String>();

        try {
            HttpPost httppost = new HttpPost(phpUrl + "?attendanceTypes=true");
            phpResult = null;

            DefaultHttpClient httpclient = new DefaultHttpClient();
            try {
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();

                InputStream is = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                sb.append(reader.readLine() + "\n");
                String line = "0";
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                phpResult = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection" + e.toString());
        }
        if (phpResult == null) // the request failed
            return attendanceTypesMap;

        try {
            JSONArray jArray = new JSONArray(phpResult);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);
                attendanceTypesMap.put(json.getString("name"), json.getString("id"));
            }
        } catch (JSONException e) {
            Toast.makeText(getBaseContext(), "No Period Name Found", Toast.LENGTH_LONG).show();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return attendanceTypesMap;
    }

    /**
     * Fetches the students for the given classes, subject and optional batch, and returns display
     * key to student id. As side effects it extends subjectClassMap and classStudentMap and
     * registers the subject's map in subjectWithStudentMap, all of which submit later sends on.
     */
    public HashMap<String, String> getStudentListFromAttendance(String classId, String subId, String batchId) {
        HashMap<String, String> studentList = new HashMap<String, String>();
        Map<String, String> subjectStudentMap = new HashMap<>();
        try {
            String dynamicUrl = phpUrl + "?studentsFromTT=true&classId=" + classId + "&subId=" + subId;

            if (batchId != null && !batchId.isEmpty()) {
                dynamicUrl += "&batchId=" + batchId;
            }

            HttpPost httppost = new HttpPost(dynamicUrl);
            phpResult = null;

            DefaultHttpClient httpclient = new DefaultHttpClient();
            try {
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();

                InputStream is = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                sb.append(reader.readLine() + "\n");
                String line = "0";
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                phpResult = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection" + e.toString());
        }

        try {
            // "null\n" is the empty-reply form and is skipped without parsing, as is a failed
            // request. A JSON error partway through leaves the maps filled up to the failing
            // record and is not reported.
            if (phpResult != null && !phpResult.equalsIgnoreCase("null\n")) {
                JSONArray jArray = new JSONArray(phpResult);
                String[] studentListLocal = new String[jArray.length()];
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json = jArray.getJSONObject(i);
                    studentListLocal[i] = json.getString("register_no");
                    // register_no 12 and first_name X give the key "12 (X)"; two records with the
                    // same key keep the later id.
                    studentList.put(json.getString("register_no") + " (" + json.getString("first_name") + ")", json.getString("id"));
                    if (subId != null && !subId.isEmpty()) {
                        subjectStudentMap.put(json.getString("register_no") + " (" + json.getString("first_name") + ")", subId);

                        // Records each class a subject's students come from, once per class.
                        if (!subjectClassMap.containsKey(subId)) {
                            List<String> classes = new ArrayList<String>();
                            classes.add(json.getString("class_schemewise_id"));
                            subjectClassMap.put(subId, classes);
                        } else {
                            List<String> classes = subjectClassMap.get(subId);
                            if (!classes.contains(json.getString("class_schemewise_id"))) {
                                classes.add(json.getString("class_schemewise_id"));
                            }
                            subjectClassMap.put(subId, classes);
                        }
                    }
                    // Appends the student id under its class. Ids are not checked for repeats, so
                    // a student returned by two calls is listed twice.
                    if (!classStudentMap.containsKey(json.getString("class_schemewise_id"))) {
                        ArrayList<String> studentIds = new ArrayList<String>();
                        studentIds.add(json.getString("id"));
                        classStudentMap.put(json.getString("class_schemewise_id"), studentIds);
                    } else {
                        ArrayList<String> studentIds = classStudentMap.remove(json.getString("class_schemewise_id"));
                        studentIds.add(json.getString("id"));
                        classStudentMap.put(json.getString("class_schemewise_id"), studentIds);
                    }
                }
            }
        } catch (JSONException e) {
        } catch (ParseException e1) {
        }

        // Both branches keep the first map stored for a subject, so a later fetch for the same
        // subject does not replace it.
        if (!subjectWithStudentMap.isEmpty()) {
            if (!subjectWithStudentMap.containsKey(subId))
                subjectWithStudentMap.put(subId, subjectStudentMap);
        } else
            subjectWithStudentMap.put(subId, subjectStudentMap);
        return studentList;
    }

    // Dialog creation
    @Override
    protected Dialog onCreateDialog(int id) {
        // Called once per id through showDialog; any other id gives null.
        switch (id) {
            case AD_PERIOD_DIALOG_ID:

                return new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.dialog_style))
                        .setTitle("Additional Periods")
                        .setMultiChoiceItems(adPeriodName, adPeriod_selected,
                                new DialogInterface.OnMultiChoiceClickListener() {
                                    // Left empty because the dialog writes each tick into
                                    // adPeriod_selected itself, and the OK handler reads that
                                    // array.
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    }
                                })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (adPeriodName != null) {
                                    // Each OK starts again from the main period, so periods no
                                    // longer ticked drop out.
                                    periodId = adPeriodMapNew.get(period.split("__")[1]);
                                    // Resets endTime to the main period's end without its closing
                                    // brace: "P1 {09:00-10:00}" gives "10:00".
                                    endTime = period.split("__")[1].split("\\{")[1].split("-")[1].replace("}", "");
                                    boolean flag = true;
                                    // The button text is rebuilt from the ticked names in list
                                    // order, so ticking the first and third items shows "first,
                                    // third".
                                    for (int i = 0; i < adPeriodName.length; i++) {
                                        if (adPeriod_selected[i]) {
                                            if (flag) {
                                                tAdPeriod.setText(adPeriodName[i]);
                                                flag = false;
                                            } else {
                                                tAdPeriod.setText(tAdPeriod.getText() + ", " + adPeriodName[i]);
                                            }
                                        }
                                    }

                                    // With no tick the placeholder comes back, and the check below
                                    // uses it to tell none from some.
                                    if (flag)
                                        tAdPeriod.setText("--Select Additional Periods--");

                                    String text = null;
                                    if (!tAdPeriod.getText().toString().equalsIgnoreCase("--Select Additional Periods--")) {
                                        // The button text is split back into names; each is
                                        // trimmed before lookup, because the join added ", ".
                                        String[] cPeriods = tAdPeriod.getText().toString().split(",");

                                        for (String p : cPeriods) {
                                            // Only hour parts are compared. With endTime "10:00"
                                            // and an extra period "{11:00-12:00}", 12 >= 10, so
                                            // endTime becomes "12:00"; endTime ends at the latest
                                            // end hour among the main and ticked periods.
                                            int endTimeInt = Integer.parseInt(endTime.split(":")[0]);
                                            String time = p;
                                            time = time.trim();
                                            time = time.split("\\{")[1];
                                            String[] timeSplit = time.split("-");
                                            String endTime1 = timeSplit[1].substring(0, timeSplit[1].length() - 1);
                                            endTime1 = endTime1.split(":")[0];
                                            int endTimeInt1 = Integer.parseInt(endTime1);
                                            if (endTimeInt1 >= endTimeInt) {
                                                endTime = timeSplit[1].substring(0, timeSplit[1].length() - 1);
                                            }

                                            // Adds the chosen period's ids, which may already be
                                            // comma-joined, to periodId. periodId then reaches
                                            // checkDuplicate and StudentsList as a comma list. The
                                            // check compares whole ids, so id 1 is still added
                                            // beside id 12.
                                            if(adPeriodMapNew.containsKey(p.trim()) && !("," + periodId + ",").contains("," + adPeriodMapNew.get(p.trim()) + ",")){
                                                periodId = periodId + "," + adPeriodMapNew.get(p.trim());
                                            }

                                            if (periodHoursHeld.containsKey(p.trim())) {
                                                if (text == null) {
                                                    text = periodHoursHeld.get(p.trim());
                                                } else {
                                                    // hours are "h.mm"; carry every 100 of the fraction part into the hours
                                                    String[] hours = periodHoursHeld.get(p.trim()).split("\\.");
                                                    String[] hoursOld = text.split("\\.");
                                                    // Adding "1.50" and "1.75": the fractions sum to
                                                    // 125, giving a carry of 1 and a remainder of 25, so
                                                    // the hours are 1+1+1 and the result is "3.25". A
                                                    // remainder of 5 is padded to "05". Both strings
                                                    // need a "." because index 1 is read.
                                                    int floarvalue = (Integer.parseInt(hours[1]) + Integer.parseInt(hoursOld[1])) / 100;
                                                    int remainvalue = (Integer.parseInt(hours[1]) + Integer.parseInt(hoursOld[1])) % 100;

                                                    Integer currentHours = Integer.parseInt(hours[0]) + Integer.parseInt(hoursOld[0]) + floarvalue;
                                                    text = String.valueOf(currentHours + "." + (remainvalue < 10 ? "0" : "") + remainvalue);
                                                }
                                            }
                                        }

                                        // The summed extra hours are added to the main period's
                                        // own hours in the same way. A main "1.00" plus extras of
                                        // "1.00" gives "2.00", which replaces whatever the hours
                                        // field held.
                                        if(text != null){
                                            String[] hours = currentPeriodTotalHours.split("\\.");
                                            String[] hoursOld = text.split("\\.");
                                            int floarvalue = (Integer.parseInt(hours[1]) + Integer.parseInt(hoursOld[1])) / 100;
                                            int remainvalue = (Integer.parseInt(hours[1]) + Integer.parseInt(hoursOld[1])) % 100;

                                            Integer currentHours = Integer.parseInt(hours[0]) + Integer.parseInt(hoursOld[0]) + floarvalue;
                                            text = String.valueOf(currentHours + "." + (remainvalue < 10 ? "0" : "") + remainvalue);

                                            ethrs.setText(text);
                                        }

                                    } else {
                                        // With nothing ticked, the hours field goes back to the
                                        // main period's hours.
                                        ethrs.setText(currentPeriodTotalHours);
                                    }
                                }
                            }
                        })
                        .create();

            case TEACHER_DIALOG_ID:

                return new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.dialog_style))
                        .setTitle("Additional Teachers")
                        .setMultiChoiceItems(adTeacherName, adTeacher_selected,
                                new DialogInterface.OnMultiChoiceClickListener() {
                                    // Empty for the same reason as the period dialog's listener.
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    }
                                })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // teacherId starts again from userId on each OK. Ids of teachers
                                // picked here are appended comma-joined, matched on display name
                                // while ignoring case.
                                if (adTeacherName != null) {
                                    teacherId = userId;
                                    boolean flag = true;
                                    for (int i = 0; i < adTeacherName.length; i++) {
                                        if (adTeacher_selected[i]) {
                                            if (flag) {
                                                tTeacher.setText(adTeacherName[i]);
                                                flag = false;
                                            } else
                                                tTeacher.setText(tTeacher.getText() + ", " + adTeacherName[i]);
                                        }
                                    }

                                    if (flag)
                                        tTeacher.setText("--Select Additional Teachers--");


                                    if (!tTeacher.getText().toString().equalsIgnoreCase("--Select Additional Teachers--")) {
                                        String[] cTeachers = tTeacher.getText().toString().split(",");

                                        for (String name : cTeachers) {
                                            // With adTeacher holding "5__A" and "8__B" and both
                                            // ticked, teacherId becomes userId followed by ",5,8";
                                            // each entry whose name matches is added.
                                            for (String t : adTeacher) {
                                                if (t.split("__")[1].equalsIgnoreCase(name.trim()))
                                                    teacherId = teacherId + "," + t.split("__")[0];
                                            }
                                        }
                                    }
                                }
                            }
                        })
                        .create();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // The first press only shows the toast and sets exit. exit is not reset anywhere in this
        // class, so any later press exits at once.
        if (exit) {
            finish(); // finish activity
            // The home intent sends the user to the launcher, rather than only finishing and
            // returning to the previous activity in the task.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } else {
            Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit = true;
        }
    }

    /**
     * isFirst is set in onCreate, so only the first onStart passes through. Any later start, such
     * as a return from the background, opens TeacherLoginForm in place of this activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isFirst) {
            startActivity(new Intent(ttAttendanceEntry.this, TeacherLoginForm.class));
            finish();
        }
        isFirst = false;
    }

}
