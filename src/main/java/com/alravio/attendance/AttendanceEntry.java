/*
 * Lets a teacher enter attendance by hand. onCreate asks the server for the current year and then
 * for the teacher's class and subject rows, filling classList, classSubjectMap and subOptMap.
 * Picking a class refills the subject and period spinners; getPeriods also records each period's
 * hours in periodHoursHeld, and picking a period copies those hours into the hours field. submit
 * maps the three spinner positions back to list entries, fetches the students through getStudents
 * and starts StudentsList. Every spinner position is one past its list index, because namesAdapter
 * puts "--Select--" first. The static getStudents and post helpers are also called from
 * IntrDescAttendanceEntry.
 */
package com.alravio.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manual attendance entry. The teacher picks one of the classes and subjects that the server holds
 * for the teacher in the current year, and a period of that class; Submit loads the students and
 * hands everything to StudentsList with isTT false. Class, subject and period values are
 * "id__name" strings, as in ttAttendanceEntry.
 */
public class AttendanceEntry extends AppCompatActivity {

    Spinner classSpinner, subjectSpinner, periodSpinner;
    EditText ethrs;
    RadioButton[] typeButtons;
    String phpUrl = Constants.phpUrl;
    /**
     * dbDate and dispDate are unpadded, while time is zero-padded to two digits per part; dbDate
     * plus time becomes the dateandtime extra.
     */
    String userId, dayOfWeek, dbDate, dispDate, time;
    /**
     * classList holds each distinct class once, in the order the server returned it. subjectList
     * and periodList are replaced whenever a class is picked, and submit indexes into whichever
     * lists the spinners currently show.
     */
    ArrayList<String> classList = new ArrayList<String>();
    ArrayList<String> subjectList = new ArrayList<String>();
    ArrayList<String> periodList = new ArrayList<String>();
    /**
     * Each class's "id__name" string is mapped to its subjects, in server order; this map is the
     * only source for subjectList.
     */
    HashMap<String, ArrayList<String>> classSubjectMap = new HashMap<String, ArrayList<String>>();
    /** subject id mapped to its two optional flags, "a__b" */
    HashMap<String, String> subOptMap = new HashMap<String, String>();
    /** period mapped to its hours in "h.mm" form */
    HashMap<String, String> periodHoursHeld = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendanceentry);
        // permitAll lets the blocking post calls run on the main thread, as onCreate, the class
        // listener and submit all do; the default policy throws NetworkOnMainThreadException for
        // network access there.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        Bundle extras = getIntent().getExtras();
        userId = extras.getString("userId");
        dayOfWeek = extras.getString("dayOfWeek");
        // With mYear 2026, mMonth 3 and mDay 5, dbDate is "2026:3:5" and dispDate is "5/3/2026".
        dbDate = extras.getInt("mYear") + ":" + extras.getInt("mMonth") + ":" + extras.getInt("mDay");
        dispDate = extras.getInt("mDay") + "/" + extras.getInt("mMonth") + "/" + extras.getInt("mYear");
        // With hour 9, minute 5 and second 0, time is "09:05:00".
        time = String.format("%02d:%02d:%02d", extras.getInt("mHour"), extras.getInt("mMinute"), extras.getInt("mSecond"));
        ((TextView) findViewById(R.id.textView10)).setText(extras.getString("user_name"));
        ((TextView) findViewById(R.id.textView22)).setText(dispDate + " " + time);

        classSpinner = (Spinner) findViewById(R.id.mClass);
        subjectSpinner = (Spinner) findViewById(R.id.mSub);
        periodSpinner = (Spinner) findViewById(R.id.mPeriod);
        ethrs = (EditText) findViewById(R.id.mHrs);
        typeButtons = new RadioButton[]{(RadioButton) findViewById(R.id.mradio0),
                (RadioButton) findViewById(R.id.mradio1), (RadioButton) findViewById(R.id.mradio2)};

        // The buttons are labelled with the names of attendance types 1 to 3, as in ttAttendanceEntry.
        HashMap<String, String> attendanceTypes = new ttAttendanceEntry().getAttendanceTypesMap();
        // Each entry maps a type name to its id string. Id "1" labels the first button, and ids
        // outside 1 to 3 are skipped, so they cause no index error.
        for (String name : attendanceTypes.keySet()) {
            int index = Integer.parseInt(attendanceTypes.get(name)) - 1;
            if (index >= 0 && index < typeButtons.length)
                typeButtons[index].setText(name);
        }

        try {
            // The year comes from the first row of the currentYear reply and limits teacherclasses
            // to that year. A failed call, a "null\n" body (which JSONArray cannot parse) or a
            // missing key all land in the catch below, keeping any rows read before the failure.
            String year = new JSONArray(post(phpUrl + "?currentYear=true")).getJSONObject(0).getString("year");
            JSONArray rows = new JSONArray(post(phpUrl + "?teacherclasses=true&userId=" + userId + "&year=" + year));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                String cls = row.getString("class");
                String subject = row.getString("subject");
                // The first row of a class appends it to classList and gives it an empty subject
                // list; later rows of the same class only add subjects, so a repeated class and
                // subject row lists the subject twice.
                if (!classSubjectMap.containsKey(cls)) {
                    classList.add(cls);
                    classSubjectMap.put(cls, new ArrayList<String>());
                }
                classSubjectMap.get(cls).add(subject);
                // Keyed by the id part of the subject, so a later row for the same subject id
                // overwrites the earlier flags.
                subOptMap.put(subject.split("__")[0], row.getString("is_optional_subject") + "__" + row.getString("is_second_language"));
            }
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "No Class are defined for you...", Toast.LENGTH_LONG).show();
        }

        // Until a class is picked, the subject and period spinners show only "--Select--".
        classSpinner.setAdapter(namesAdapter(classList));
        subjectSpinner.setAdapter(namesAdapter(subjectList));
        periodSpinner.setAdapter(namesAdapter(periodList));
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fresh empty lists come first, so picking "--Select--" at position 0 clears both
                // dependent spinners.
                subjectList = new ArrayList<String>();
                periodList = new ArrayList<String>();
                if (position > 0) {
                    String cls = classList.get(position - 1);
                    // subjectList now shares the list object held in classSubjectMap.
                    subjectList = classSubjectMap.get(cls);
                    // Each class pick makes a new classPeriods call for the day in dayOfWeek.
                    periodList = getPeriods(cls.split("__")[0]);
                }
                subjectSpinner.setAdapter(namesAdapter(subjectList));
                periodSpinner.setAdapter(namesAdapter(periodList));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 clears the field; any other position shows the "h.mm" hours that
                // getPeriods stored for that period. The teacher may still edit the field, and
                // submit sends its text.
                ethrs.setText(position > 0 ? periodHoursHeld.get(periodList.get(position - 1)) : "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.mSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /** Checks the choice, loads the students and opens StudentsList. */
    void submit() {
        // A spinner with no items reports -1, which the check below refuses along with position 0.
        int c = classSpinner.getSelectedItemPosition();
        int s = subjectSpinner.getSelectedItemPosition();
        int p = periodSpinner.getSelectedItemPosition();
        if (c <= 0 || s <= 0 || p <= 0) {
            Toast.makeText(getBaseContext(), "Select Class, Subject and Period", Toast.LENGTH_LONG).show();
            return;
        }
        String cls = classList.get(c - 1), subject = subjectList.get(s - 1), period = periodList.get(p - 1);
        String classId = cls.split("__")[0], subId = subject.split("__")[0], periodId = period.split("__")[0];

        // Students are looked up by the ids of the chosen class and subject.
        HashMap<String, String> studentMap = getStudents(phpUrl + "?studentsFromTT=true&classId=" + classId + "&subId=" + subId);
        if (studentMap.isEmpty()) {
            Toast.makeText(getBaseContext(), "No Students Found...", Toast.LENGTH_LONG).show();
            return;
        }
        // The labels sort as strings, so "A101 (Asha)" comes before "A102 (Bala)".
        String[] stuLis = studentMap.keySet().toArray(new String[0]);
        Arrays.sort(stuLis);

        // period names carry their time range as "{start-end}"
        String[] times = period.split("__")[1].split("\\{")[1].replace("}", "").split("-");
        // The single period and the single class are wrapped in the class-to-periods and
        // subject-to-classes maps that StudentsList receives.
        HashMap<String, ArrayList<String>> periodMap = new HashMap<String, ArrayList<String>>();
        periodMap.put(classId, new ArrayList<String>(Arrays.asList(periodId)));
        HashMap<String, ArrayList<String>> subjectClassMap = new HashMap<String, ArrayList<String>>();
        subjectClassMap.put(subId, new ArrayList<String>(Arrays.asList(classId)));
        // The type id stays "1" when no button is checked; if several are checked, the last one
        // wins.
        String attTypeId = "1";
        for (int i = 0; i < typeButtons.length; i++) {
            if (typeButtons[i].isChecked())
                attTypeId = String.valueOf(i + 1);
        }

        Intent i = new Intent(AttendanceEntry.this, StudentsList.class);
        i.putExtra("studentList", stuLis);
        i.putExtra("studentMap", studentMap);
        i.putExtra("isTT", false);
        i.putExtra("teacherId", userId);
        // teacherId and userId both carry the logged-in user.
        i.putExtra("userId", userId);
        i.putExtra("periodId", periodId);
        i.putExtra("subOptMap", subOptMap);
        i.putExtra("periodMap", periodMap);
        i.putExtra("subjectClassMap", subjectClassMap);
        i.putExtra("subId", subId);
        i.putExtra("attDate", dbDate);
        // hoursheld is the field's text as it stands, which may differ from the value in
        // periodHoursHeld.
        i.putExtra("hoursheld", ethrs.getText().toString());
        i.putExtra("dateandtime", dbDate + " " + time);
        i.putExtra("attTypeId", attTypeId);
        i.putExtra("date", dispDate);
        i.putExtra("startTime", times[0]);
        i.putExtra("endTime", times[1]);
        i.putExtra("classNamesD", cls.split("__")[1]);
        i.putExtra("subjectNameD", subject.split("__")[1]);
        startActivity(i);
        // finish drops this screen, so Back from StudentsList does not return to it.
        finish();
    }

    /** The periods of a class, from classPeriods; fills periodHoursHeld. */
    ArrayList<String> getPeriods(String classId) {
        ArrayList<String> periods = new ArrayList<String>();
        try {
            String result = post(phpUrl + "?classPeriods=true&classId=" + classId + "&day=" + dayOfWeek);
            // A "null\n" body gives an empty list with no toast. A parse or network failure shows
            // the toast and returns the periods read so far.
            if (!result.equalsIgnoreCase("null\n")) {
                JSONArray rows = new JSONArray(result);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    periods.add(row.getString("period"));
                    // periodHoursHeld is never cleared. Entries from classes picked earlier stay
                    // in it, keyed by the full period string.
                    periodHoursHeld.put(row.getString("period"), row.getString("totalHours"));
                }
            }
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "No Period Name Found", Toast.LENGTH_LONG).show();
        }
        return periods;
    }

    /** "--Select--" followed by the name part of each "id__name" value. */
    ArrayAdapter<String> namesAdapter(ArrayList<String> values) {
        // Each value keeps only the part after "__", so "7__BSc I" is shown as "BSc I"; the list
        // index plus one is the spinner position.
        ArrayList<String> names = new ArrayList<String>();
        names.add("--Select--");
        for (String value : values)
            names.add(value.split("__")[1]);
        return new ArrayAdapter<String>(this, R.layout.my_spinner, names);
    }

    /**
     * The students that url lists (rows with id, register_no, first_name), each "register_no
     * (first_name)" label mapped to the student's id, as ttAttendanceEntry labels them.
     */
    static HashMap<String, String> getStudents(String url) {
        HashMap<String, String> studentMap = new HashMap<String, String>();
        try {
            String result = post(url);
            // Any exception is printed and gives an empty map, which both callers report as "No
            // Students Found...".
            if (!result.equalsIgnoreCase("null\n")) {
                JSONArray rows = new JSONArray(result);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    // Two students with the same register number and first name share one label,
                    // and the later id replaces the earlier one.
                    studentMap.put(row.getString("register_no") + " (" + row.getString("first_name") + ")", row.getString("id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return studentMap;
    }

    /**
     * Posts to url and returns the body with "\n" after each line. An empty body reads "null\n",
     * like a null reply.
     */
    static String post(String url) throws Exception {
        // The call blocks the caller until the whole reply is read.
        InputStream is = new DefaultHttpClient().execute(new HttpPost(url)).getEntity().getContent();
        // ISO-8859-1 turns each byte into one char; the reader buffers 8 chars at a time.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
        StringBuilder sb = new StringBuilder();
        sb.append(reader.readLine() + "\n");
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        is.close();
        return sb.toString();
    }
}
