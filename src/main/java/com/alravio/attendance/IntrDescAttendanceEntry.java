/*
 * Records interdisciplinary attendance for a course chosen from the ones passed in the extras.
 * Each spinner pick past position 0 splits the course's "start_end" time into startTime and
 * endTime and derives hoursHeld, and these fields carry that state to next. next turns the
 * position back into a course name and then into schedule and subject ids, and maps the checked
 * button's label to a type id. It then asks InterDescStudentsList whether attendance already
 * exists for that subject, date and schedule, and only then loads the students and starts
 * InterDescStudentsList. Both the listener and next skip position 0 of courseName.
 */
package com.alravio.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Interdisciplinary attendance entry. The teacher picks one of the courses passed in the extras
 * (interSubjectMap: course name to "scheduleId_subjectId", interSubjectTimeMap: course name to
 * "start_end") and an attendance type; Next refuses a course already entered that day, loads the
 * course's students and opens InterDescStudentsList.
 */
public class IntrDescAttendanceEntry extends AppCompatActivity {

    String phpUrl = Constants.phpUrl;
    Spinner spinner;
    TextView timeView, hoursView;
    String[] courseName;
    HashMap<String, String> interSubjectMap, interSubjectTimeMap;
    /**
     * startTime, endTime and hoursHeld stay null until a course other than position 0 is picked.
     */
    String startTime, endTime, hoursHeld, attDate, dispDate, dateAndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_elective_attendance_entry);
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.userNameId)).setText(extras.getString("user_name"));
        ((RadioButton) findViewById(R.id.radio0)).setChecked(true);
        attDate = extras.getInt("mYear") + ":" + extras.getInt("mMonth") + ":" + extras.getInt("mDay");
        dispDate = extras.getInt("mDay") + "/" + extras.getInt("mMonth") + "/" + extras.getInt("mYear");
        // Unlike attDate's format elsewhere, the time parts here are unpadded, so 14:00:00 on 5
        // March 2026 becomes "2026:3:5 14:0:0".
        dateAndTime = attDate + " " + extras.getInt("mHour") + ":" + extras.getInt("mMinute") + ":" + extras.getInt("mSecond");
        courseName = extras.getStringArray("courseName");
        // Both maps are keyed by the names in courseName, and the spinner shows courseName
        // directly, so a position is also an index into it.
        interSubjectMap = (HashMap<String, String>) extras.getSerializable("interSubjectMap");
        interSubjectTimeMap = (HashMap<String, String>) extras.getSerializable("interSubjectTimeMap");

        timeView = (TextView) findViewById(R.id.oeTimeId);
        hoursView = (TextView) findViewById(R.id.oeHrsId);
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.my_spinner, courseName));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // A time of "14:00:00_15:30:00" gives start "14:00:00" and end "15:30:00".
                    String[] time = interSubjectTimeMap.get(courseName[position]).split("_");
                    startTime = time[0];
                    endTime = time[1];
                    // the span between start and end in "h.mm" form, "14:00:00" to "15:30:00" giving "1.30"
                    int minutes = toMinutes(endTime) - toMinutes(startTime);
                    hoursHeld = minutes / 60 + "." + String.format("%02d", minutes % 60);
                    timeView.setText(startTime + " - " + endTime);
                    hoursView.setText(hoursHeld);
                } else {
                    timeView.setText("");
                    hoursView.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.oeNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    /** Checks the choice and the day's entries, loads the students and opens InterDescStudentsList. */
    void next() {
        int position = spinner.getSelectedItemPosition();
        if (position <= 0) {
            Toast.makeText(getBaseContext(), "Select a Course", Toast.LENGTH_LONG).show();
            return;
        }
        // A value of "scheduleId_subjectId" split on "_" gives the schedule id first and the
        // subject id second.
        String[] ids = interSubjectMap.get(courseName[position]).split("_");
        String scheduleId = ids[0], subId = ids[1];
        // The type is known only by its button's label, and the lookup below needs that label to
        // match a server type name exactly; a label with no match gives a null attTypeId.
        String attendanceTypeName = null;
        for (int id : new int[]{R.id.radio0, R.id.radio1, R.id.radio2}) {
            RadioButton button = (RadioButton) findViewById(id);
            if (button.isChecked())
                attendanceTypeName = button.getText().toString();
        }
        String attTypeId = getAttendanceTypesMap().get(attendanceTypeName);

        // The InterDescStudentsList instance is created only for its query and is never started.
        // Any reply other than null, empty or "null\n" counts as an existing entry and stops here.
        String existing = new InterDescStudentsList().checkDuplicateEntryForIntrDescAttendance(subId, attDate, scheduleId);
        if (existing != null && existing.length() != 0 && !existing.equalsIgnoreCase("null\n")) {
            Toast.makeText(getBaseContext(), "Attedance Already Entered...", Toast.LENGTH_LONG).show();
            return;
        }

        // Students come from the schedule, not from a class.
        HashMap<String, String> studentMap = AttendanceEntry.getStudents(phpUrl + "?interdescStudents=true&scheduleId=" + scheduleId);
        if (studentMap.isEmpty()) {
            Toast.makeText(getBaseContext(), "No Students Found...", Toast.LENGTH_LONG).show();
            return;
        }
        String[] stuLis = studentMap.keySet().toArray(new String[0]);
        Arrays.sort(stuLis);

        Intent i = new Intent(IntrDescAttendanceEntry.this, InterDescStudentsList.class);
        i.putExtra("studentList", stuLis);
        i.putExtra("studentMap", studentMap);
        i.putExtra("subId", subId);
        i.putExtra("scheduleId", scheduleId);
        i.putExtra("attDate", attDate);
        i.putExtra("hoursheld", hoursHeld);
        i.putExtra("dateandtime", dateAndTime);
        i.putExtra("attTypeId", attTypeId);
        // userId is read from this screen's own extras.
        i.putExtra("userId", getIntent().getExtras().getString("userId"));
        i.putExtra("version", Constants.versionName);
        i.putExtra("startTime", startTime);
        i.putExtra("endTime", endTime);
        i.putExtra("subjectName", courseName[position]);
        i.putExtra("date", dispDate);
        startActivity(i);
        finish();
    }

    /**
     * Converts "hh:mm" or "hh:mm:ss" to minutes since midnight, ignoring seconds, so "15:30:00"
     * gives 930. A non-numeric part throws NumberFormatException.
     */
    static int toMinutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * Attendance type name mapped to id. It asks the server only, so it also works on an instance
     * that was never started, as OpenElectiveAttendanceEntry uses it.
     */
    public HashMap<String, String> getAttendanceTypesMap() {
        return new ttAttendanceEntry().getAttendanceTypesMap();
    }
}
