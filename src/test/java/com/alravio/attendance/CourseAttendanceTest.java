/*
 * Drives the interdisciplinary and open elective flows end to end under Robolectric. Each test
 * starts MainActivity with the login extras for user 1, clicks one of Home's buttons, follows each
 * started activity with next, and checks on-screen text and the database rows read through query.
 * The inherited helpers do the starting, clicking, dialog answering, looper running and reading of
 * toasts.
 */
package com.alravio.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alravio.slidingmenu.MainActivity;

import org.junit.Test;

import java.util.Arrays;

/** Interdisciplinary and open elective attendance, from Home's buttons. */
public class CourseAttendanceTest extends StandInTest {

    /**
     * Indexes of Home's course buttons among the children of linearLayout15.
     */
    static final int OPEN_ELECTIVE = 2, INTERDISCIPLINARY = 3;

    static <T extends Activity> T openCourseEntry(int button, Class<T> entry) {
        MainActivity main = start(MainActivity.class, loginExtras(1));
        click(((LinearLayout) main.findViewById(R.id.linearLayout15)).getChildAt(button));
        return next(main, entry);
    }

    /** Marks the first student absent on a student list, confirms, and returns the confirmation. */
    static AttendanceConfirmation markFirstAbsent(Activity students) {
        ListView list = (ListView) students.findViewById(R.id.listView1);
        // populateItems lays out the list's rows, so that getChildAt(0) returns a row to click.
        shadowOf(list).populateItems();
        // With StudentListAdapter, a tap selects the first sorted student, which means that
        // student is marked absent.
        click(list.getChildAt(0));
        click(students.findViewById(R.id.button1));
        // The positive button confirms the entry, which leads to AttendanceConfirmation.
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        return next(students, AttendanceConfirmation.class);
    }

    static IntrDescAttendanceEntry chooseCourse() {
        IntrDescAttendanceEntry entry = openCourseEntry(INTERDISCIPLINARY, IntrDescAttendanceEntry.class);
        ((Spinner) entry.findViewById(R.id.spinner)).setSelection(1);
        idle();
        return entry;
    }

    @Test
    public void interdisciplinaryAttendanceIsStored() throws Exception {
        IntrDescAttendanceEntry entry = chooseCourse();
        // 14:00:00 to 15:30:00 is 90 minutes, shown as "1.30".
        assertEquals("14:00:00 - 15:30:00", text(entry, R.id.oeTimeId));
        assertEquals("1.30", text(entry, R.id.oeHrsId));
        click(entry.findViewById(R.id.oeNext));

        AttendanceConfirmation confirmation = markFirstAbsent(next(entry, InterDescStudentsList.class));
        assertEquals("A101 (Asha)", text(confirmation, R.id.textView2));
        assertEquals("1.30", text(confirmation, R.id.textView25));
        assertEquals(Arrays.asList("1|4|2026-03-05|1.30|1"), query("select id, subject_id, attendance_date,"
                + " hours_held, attendance_type_id from intr_attendance where schedule_id=1"));
        assertEquals(Arrays.asList("1"), query("select users_id from intr_attendance_instructor where intr_attendance_id=1"));
        // Student 1, "A101 (Asha)" and first in the sorted list, is absent with is_present 0;
        // students 4 and 5 are present.
        assertEquals(Arrays.asList("1|0", "4|1", "5|1"), query("select student_id, is_present"
                + " from intr_attendance_student where intr_attendance_id=1 order by student_id"));
        // The same 90 minutes is stored in the work diary as "01:30:00".
        assertEquals(Arrays.asList("14:00:00|15:30:00|01:30:00"),
                query("select start_time, end_time, total_hours from emp_work_diary_details"));
    }

    @Test
    public void openElectiveAttendanceIsStored() throws Exception {
        OpenElectiveAttendanceEntry entry = openCourseEntry(OPEN_ELECTIVE, OpenElectiveAttendanceEntry.class);
        assertEquals("15:30:00", text(entry, R.id.oeTimeId));
        click(entry.findViewById(R.id.oeNext));

        AttendanceConfirmation confirmation = markFirstAbsent(next(entry, OpenElectiveStudentList.class));
        assertEquals("A102 (Bala)\n\n", text(confirmation, R.id.textView2));
        assertEquals("5/3/2026", text(confirmation, R.id.textView13));
        // 15:30:00 to 16:30:00 is stored as hours "1.00".
        assertEquals(Arrays.asList("1|5|2026-03-05|1.00|1|15:30:00|16:30:00"), query("select id, subject_id,"
                + " attendance_date, hours_held, attendance_type_id, start_time, end_time from certificate_attendance"));
        assertEquals(Arrays.asList("1"), query("select users_id from certificate_attendance_instructor"));
        // Student 2, "A102 (Bala)", is absent; students 3 and 6 are present.
        assertEquals(Arrays.asList("2|0", "3|1", "6|1"), query("select student_id, is_present"
                + " from certificate_attendance_student where cert_attendance_id=1 order by student_id"));
    }

    @Test
    public void openElectiveSaysWhenTheConnectionDropsBeforeItsStudents() throws Exception {
        OpenElectiveAttendanceEntry entry = openCourseEntry(OPEN_ELECTIVE, OpenElectiveAttendanceEntry.class);
        // Constants.phpUrl is repointed after the entry screen has loaded, so the failure hits the
        // student-list step; that screen still starts, and its toast reports the network.
        Constants.phpUrl = UNREACHABLE;
        click(entry.findViewById(R.id.oeNext));
        next(entry, OpenElectiveStudentList.class);
        assertEquals("Please check your network connection", toast());
    }

    @Test
    public void aCourseEnteredAlreadyOrLeftAtSelectIsRefused() throws Exception {
        IntrDescAttendanceEntry unchosen = openCourseEntry(INTERDISCIPLINARY, IntrDescAttendanceEntry.class);
        click(unchosen.findViewById(R.id.oeNext));
        assertEquals("Select a Course", toast());

        // Running the storing test inside this one leaves its rows in the database, so the second
        // attempt at the same course and date is refused. A null next activity shows that no
        // student list was started.
        interdisciplinaryAttendanceIsStored();
        IntrDescAttendanceEntry again = chooseCourse();
        click(again.findViewById(R.id.oeNext));
        assertEquals("Attedance Already Entered...", toast());
        assertEquals(null, shadowOf(again).getNextStartedActivity());

        openElectiveAttendanceIsStored();
        OpenElectiveAttendanceEntry openElective = openCourseEntry(OPEN_ELECTIVE, OpenElectiveAttendanceEntry.class);
        click(openElective.findViewById(R.id.oeNext));
        assertEquals("Attedance Already Entered...", toast());
        assertEquals(null, shadowOf(openElective).getNextStartedActivity());
    }
}
