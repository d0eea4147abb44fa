/*
 * Drives manual attendance from MainActivity through AttendanceEntry's class, subject and period
 * spinners and StudentsList with its absentees dialog, ending at AttendanceConfirmation. It then
 * reads the rows the server stored. The static helpers are shared with DeviceSyncTest and
 * ViewAttendanceTest. Each step runs idle so spinner callbacks and requested activities settle
 * first, and next fails unless the expected activity was asked for. Spinner arguments are adapter
 * positions, not ids: class 2, subject 1 and period 3 end up as class 2, subject 2 and period 6 on
 * the server.
 */
package com.alravio.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.alravio.slidingmenu.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Attendance by hand, with class, subject and period chosen on AttendanceEntry. */
public class ManualAttendanceTest extends StandInTest {

    /**
     * setSelection only posts the listener call; idle runs it so spinners that depend on this one
     * are filled before the next choice.
     */
    static void choose(AttendanceEntry entry, int spinner, int position) {
        ((Spinner) entry.findViewById(spinner)).setSelection(position);
        idle();
    }

    static AttendanceEntry openManualEntry() {
        MainActivity main = start(MainActivity.class, loginExtras(1));
        click(main.findViewById(R.id.cbutton2));
        return next(main, AttendanceEntry.class);
    }

    /** Enters French for BCA B in P3 with B201 absent, and returns the confirmation. */
    static AttendanceConfirmation enterFrench(AttendanceEntry entry) {
        // These defaults give the single absentee and the period that the other tests expect.
        return enterFrench(entry, 3, true);
    }

    /** Chooses French for BCA B in the period at that position, and opens its student list. */
    static StudentsList frenchStudents(AttendanceEntry entry, int period) {
        choose(entry, R.id.mClass, 2);
        choose(entry, R.id.mSub, 1);
        choose(entry, R.id.mPeriod, period);
        click(entry.findViewById(R.id.mSubmit));
        return next(entry, StudentsList.class);
    }

    /** Enters French for BCA B in the period at that position, with or without B201 absent. */
    static AttendanceConfirmation enterFrench(AttendanceEntry entry, int period, boolean firstAbsent) {
        StudentsList students = frenchStudents(entry, period);
        ListView list = (ListView) students.findViewById(R.id.listView1);
        // populateItems makes the ListView create its row views; without it getChildAt(0) returns
        // null.
        shadowOf(list).populateItems();
        if (firstAbsent)
            click(list.getChildAt(0));
        click(students.findViewById(R.id.button1));
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        return next(students, AttendanceConfirmation.class);
    }

    @Test
    public void manualAttendanceIsStored() throws Exception {
        AttendanceEntry entry = openManualEntry();
        choose(entry, R.id.mClass, 2);
        assertEquals("French", ((Spinner) entry.findViewById(R.id.mSub)).getAdapter().getItem(1));
        choose(entry, R.id.mPeriod, 3);
        // mHrs shows the chosen period's hours, 1.00, as soon as the period is picked.
        assertEquals("1.00", text(entry, R.id.mHrs));

        AttendanceConfirmation confirmation = enterFrench(entry);
        assertEquals("B201 (Deepa)", text(confirmation, R.id.textView2));
        // is_time_table is 0 because this entry came from the manual screen, not the timetable.
        assertEquals(Arrays.asList("2|2026-03-05|1.00|0"),
                query("select subject_id, attendance_date, hours_held, is_time_table from attendance"));
        assertEquals(Arrays.asList("2"), query("select class_schemewise_id from attendance_class"));
        assertEquals(Arrays.asList("6"), query("select period_id from attendance_period"));
        // Student 4 is the absentee (0) and student 5 is present (1).
        assertEquals(Arrays.asList("4|0", "5|1"),
                query("select student_id, is_present from attendance_student order by student_id"));
    }

    @Test
    public void theAbsenteesClosedWithBackComeAgainOnTheNextSubmit() throws Exception {
        StudentsList students = frenchStudents(openManualEntry(), 3);
        click(students.findViewById(R.id.button1));
        AlertDialog absentees = dialog();
        // Cancelling the dialog, as Back does, must still let a second submit build and show a new
        // dialog. assertNotSame rules out reuse of the cancelled one.
        absentees.cancel();
        idle();
        click(students.findViewById(R.id.button1));
        assertNotSame(absentees, dialog());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void theConfirmationGivesWayToTheLoginScreenWhenTheAppComesBack() throws Exception {
        // Built with only the reg extra. Stopping and restarting imitates the app leaving the
        // screen and coming back.
        ActivityController<AttendanceConfirmation> confirmation = Robolectric.buildActivity(
                AttendanceConfirmation.class, new Intent().putExtra("reg", "B201 (Deepa)")).setup();
        confirmation.pause().stop().restart().start();
        assertEquals(TeacherLoginForm.class.getName(),
                shadowOf(confirmation.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(confirmation.get().isFinishing());
    }

    @Test
    public void aSpinnerLeftAtSelectOrASlotTakenAlreadyIsRefused() throws Exception {
        AttendanceEntry entry = openManualEntry();
        choose(entry, R.id.mClass, 2);
        // Subject and period are left unchosen, so submit is refused and starts nothing.
        click(entry.findViewById(R.id.mSubmit));
        assertEquals("Select Class, Subject and Period", toast());
        assertEquals(null, shadowOf(entry).getNextStartedActivity());

        enterFrench(entry);
        // Fresh screens enter the same class, subject and period again. The duplicate is only
        // found after the absentees dialog is confirmed, and the server still holds one
        // attendance.
        StudentsList students = frenchStudents(openManualEntry(), 3);
        click(students.findViewById(R.id.button1));
        AlertDialog absentees = dialog();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Attendance already taken...", toast());
        assertEquals(1, query("select id from attendance").size());
        click(students.findViewById(R.id.button1)); // the teacher may try again
        assertNotSame(absentees, dialog());
        assertTrue(dialog().isShowing());
    }
}
