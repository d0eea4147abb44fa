/*
 * Checks attendance taken from the timetable slot that matches the server's clock, which
 * StandInTest sets to the first period of the sample timetable. openTimetableEntry presses
 * cbutton1 and polls until ttAttendanceEntry is requested, because the timetable is fetched off
 * the main thread. chooseFirst ticks the first entry of the extra-period or extra-teacher dialogs.
 * submitNoneAbsent walks past the leave and absentees dialogs. The tests then read the attendance,
 * period, instructor, student and work diary rows from the server's database, and check the
 * refusals for a slot already taken.
 */
package com.alravio.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.slidingmenu.MainActivity;

import org.junit.Test;

import java.util.Arrays;

/** Attendance from the timetable slot at the stand-in's clock. */
public class TimetableAttendanceTest extends StandInTest {

    ttAttendanceEntry openTimetableEntry() throws Exception {
        MainActivity main = start(MainActivity.class, loginExtras(1));
        click(main.findViewById(R.id.cbutton1));
        // peekNextStartedActivity leaves the intent in place for next, which takes it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, ttAttendanceEntry.class);
    }

    /** Ticks the first item of the multi-choice dialog that button opens, and confirms it. */
    static void chooseFirst(android.app.Activity activity, int button) {
        click(activity.findViewById(button));
        AlertDialog dialog = dialog();
        // Clicking an item toggles its tick, so a second chooseFirst on the same button unticks it
        // again.
        shadowOf(dialog).clickOnItem(0);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Submits the entry with no one marked absent, past the leave and absentees dialogs. */
    static void submitNoneAbsent(ttAttendanceEntry entry) {
        click(entry.findViewById(R.id.tSubmit));
        StudentsList students = next(entry, StudentsList.class);
        click(students.findViewById(R.id.button1));
        answerDialog(AlertDialog.BUTTON_POSITIVE); // the students on leave
        // Then the absentees dialog follows, even with nobody marked absent.
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        next(students, AttendanceConfirmation.class);
    }

    @Test
    public void timetableAttendanceIsStoredWithItsClassesPeriodsTeachersStudentsAndWorkDiary() throws Exception {
        ttAttendanceEntry entry = openTimetableEntry();
        assertEquals("BCA A", text(entry, R.id.tClass));
        assertEquals("Data Structures", text(entry, R.id.tSub));
        assertEquals("P1{09:00-10:00}", text(entry, R.id.tPeriod));
        assertEquals("1.00", text(entry, R.id.tHrs));
        assertEquals("Theory", text(entry, R.id.tradio0));

        // Adding period P2 and a second teacher raises the hours to 2.00, the two periods
        // together.
        chooseFirst(entry, R.id.tPeriod1);
        chooseFirst(entry, R.id.tTeacher);
        assertEquals("P2{10:00-11:00}", text(entry, R.id.tPeriod1));
        assertEquals("Ravi", text(entry, R.id.tTeacher));
        assertEquals("2.00", text(entry, R.id.tHrs));

        click(entry.findViewById(R.id.tSubmit));
        StudentsList students = next(entry, StudentsList.class);
        ListView list = (ListView) students.findViewById(R.id.listView1);
        shadowOf(list).populateItems();
        assertEquals("A101 (Asha)", ((TextView) list.getChildAt(0)).getText().toString());
        click(list.getChildAt(0));
        click(students.findViewById(R.id.button1));

        // The two students on leave are listed first and count as absent. With the one ticked
        // student, that gives three absentees.
        String leave = answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Students Below have applied leave.\nThese students will be mark absent by default."
                + "\n\nA102 (Bala)\n\nA103 (Chitra)", leave);
        assertEquals("Total Absentees:- ( 3 )\nAbsentees List", String.valueOf(shadowOf(dialog()).getTitle()));
        answerDialog(AlertDialog.BUTTON_POSITIVE);

        AttendanceConfirmation confirmation = next(students, AttendanceConfirmation.class);
        assertEquals("Attendance entry submitted successfully !!!\n", text(confirmation, R.id.textView1));
        assertEquals("A101 (Asha)\nA102 (Bala)\nA103 (Chitra)", text(confirmation, R.id.textView2));
        assertEquals("5/3/2026", text(confirmation, R.id.textView13));

        // The columns are id, date, 2.00 hours for the two periods, subject 1 and is_time_table 1.
        assertEquals(Arrays.asList("1|2026-03-05|2.00|1|1"),
                query("select id, attendance_date, hours_held, subject_id, is_time_table from attendance"));
        assertEquals(Arrays.asList("1"), query("select class_schemewise_id from attendance_class"));
        assertEquals(Arrays.asList("1", "2"), query("select period_id from attendance_period order by period_id"));
        assertEquals(Arrays.asList("1", "2"), query("select users_id from attendance_instructor order by users_id"));
        // Student 2 is on leave and student 3 on co-curricular leave. Both are stored absent along
        // with the ticked student 1.
        assertEquals(Arrays.asList("1|0|0|0", "2|0|1|0", "3|0|0|1"), query("select student_id, is_present,"
                + " is_on_leave, is_cocurricular_leave from attendance_student order by student_id"));
        // Each of the two teachers gets one work diary entry for both periods: 09:00 to 11:00, two
        // hours, with the class name as remarks.
        assertEquals(Arrays.asList("1|09:00:00|11:00:00|02:00:00|BCA A", "2|09:00:00|11:00:00|02:00:00|BCA A"),
                query("select d.users_id, x.start_time, x.end_time, x.total_hours, x.remarks from emp_work_diary d"
                        + " join emp_work_diary_details x on x.emp_work_diary_id=d.id order by d.users_id"));
    }

    @Test
    public void extraPeriodsAndTeachersUntickedAgainAreNotSent() throws Exception {
        ttAttendanceEntry entry = openTimetableEntry();
        chooseFirst(entry, R.id.tPeriod1);
        chooseFirst(entry, R.id.tTeacher);
        chooseFirst(entry, R.id.tPeriod1); // a second click unticks it
        chooseFirst(entry, R.id.tTeacher);
        assertEquals("1.00", text(entry, R.id.tHrs));

        submitNoneAbsent(entry);
        assertEquals(Arrays.asList("1"), query("select period_id from attendance_period"));
        assertEquals(Arrays.asList("1"), query("select users_id from attendance_instructor"));
        // The work diary ends at 10:00 too, so the unticked period left no trace.
        assertEquals(Arrays.asList("10:00:00"), query("select end_time from emp_work_diary_details"));
    }

    @Test
    public void anExtraPeriodWhoseIdIsPartOfTheMainOnesIsSent() throws Exception {
        // Period 12 becomes the slot's main period, so the extra period's id 2 appears as a digit
        // inside the main id. Both must still be stored.
        change("insert into period values (12, 1, 'P1', '09:00', '10:00', '1.00', 1)");
        change("update timetable set period_id=12 where id=1");
        ttAttendanceEntry entry = openTimetableEntry();
        chooseFirst(entry, R.id.tPeriod1);
        submitNoneAbsent(entry);
        assertEquals(Arrays.asList("2", "12"), query("select period_id from attendance_period order by period_id"));
    }

    @Test
    public void aSlotTakenForAnyOfItsClassesIsRefused() throws Exception {
        change("insert into timetable values (5, 1, 4, 1, 'Thursday', 1, NULL, NULL)"); // BCA B joins the slot
        // An attendance already stored for class 1 in period 1 on the same date. The server's
        // duplicate check matches any of the slot's classes and periods, so the whole submit is
        // refused.
        change("insert into attendance (id, subject_id, attendance_date) values (9, 1, '2026-03-05')");
        change("insert into attendance_class (attendance_id, class_schemewise_id) values (9, 1)");
        change("insert into attendance_period (attendance_id, period_id) values (9, 1)");
        ttAttendanceEntry entry = openTimetableEntry();
        assertEquals("BCA A, BCA B", text(entry, R.id.tClass));
        click(entry.findViewById(R.id.tSubmit));
        assertEquals("Attedance Already Entered...", toast());
        assertEquals(null, shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void aSecondTapReadsTheTimetableAfresh() throws Exception {
        MainActivity main = start(MainActivity.class, loginExtras(1));
        click(main.findViewById(R.id.cbutton1));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        next(main, ttAttendanceEntry.class);
        // The timetable rows are deleted after the first entry opened. The second press must fetch
        // again and find nothing rather than reuse the first answer.
        change("delete from timetable where users_id=1");
        click(main.findViewById(R.id.cbutton1));
        // Waits for the loading dialog to close, since the fetch runs off the main thread.
        waitFor(() -> !dialog().isShowing());
        assertEquals("No Data, Try after sometime.", toast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aFailedStudentRequestOnSubmitFindsNoStudents() throws Exception {
        ttAttendanceEntry entry = openTimetableEntry();
        // Set after the entry has loaded its slot, so only the student request made on submit
        // fails.
        entry.phpUrl = UNREACHABLE;
        click(entry.findViewById(R.id.tSubmit));
        assertEquals("No Students Found...", toast());
    }

    @Test
    public void aSecondEntryOfTheSameSlotIsRefused() throws Exception {
        // Runs the whole storing test first on the same server and device state, so the slot is
        // already taken.
        timetableAttendanceIsStoredWithItsClassesPeriodsTeachersStudentsAndWorkDiary();
        ttAttendanceEntry again = openTimetableEntry();
        click(again.findViewById(R.id.tSubmit));
        assertEquals("Attedance Already Entered...", toast());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
