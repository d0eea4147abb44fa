/*
 * Checks that attendance entered while the server can't be reached stays on the device and reaches
 * the server later. serverOut changes only SyncWithServerHelper.phpUrl, so Constants.phpUrl still
 * reaches the server while the save fails. serverBack must run before anything tries to send
 * again. One test sends a saved entry by hand from the pending list. The other fires a
 * connectivity broadcast and polls until a background sync has filled all three attendance tables.
 */
package com.alravio.attendance;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.alravio.slidingmenu.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Attendance saved on the device while the server could not be reached, sent later
 * from "Pending Attendance" or when the connection comes back.
 */
public class DeviceSyncTest extends StandInTest {

    /** Makes the sync of the entries that follow fail, as when the connection drops. */
    void serverOut() {
        SyncWithServerHelper.phpUrl = UNREACHABLE;
    }

    void serverBack() {
        SyncWithServerHelper.phpUrl = server.url();
    }

    /**
     * Counts work diary detail rows on the server. The checked exception from query is rethrown as
     * an AssertionError so this can run inside the BooleanSupplier that waitFor polls.
     */
    int diaryEntries() {
        try {
            return query("select id from emp_work_diary_details").size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pendingAttendanceIsListedAndUpdateSendsIt() throws Exception {
        serverOut();
        AttendanceConfirmation saved = ManualAttendanceTest.enterFrench(ManualAttendanceTest.openManualEntry());
        assertEquals("Connection problem. Attendance saved to device", text(saved, R.id.textView1));
        // Nothing reached the server's attendance table while the sync address was unreachable.
        assertEquals(0, query("select id from attendance").size());
        serverBack();

        // A new MainActivity is started after serverBack; position 2 of the sliding menu opens the
        // pending attendance list.
        MainActivity main = start(MainActivity.class, loginExtras(1));
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 2, 2);
        idle();
        ListView pending = (ListView) main.findViewById(R.id.pending_attendance_list_id);
        assertEquals("BCA B - French\n5/3/2026  11:00", pending.getAdapter().getItem(0).toString());

        pending.performItemClick(null, 0, 0);
        idle();
        // Confirming the dialog sends the entry, which then leaves the list. The server then holds
        // student 4 absent (0) and student 5 present (1).
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Attendance Saved to server successfully.", toast());
        assertEquals(0, pending.getAdapter().getCount());
        assertEquals(Arrays.asList("4|0", "5|1"),
                query("select student_id, is_present from attendance_student order by student_id"));
    }

    @Test
    public void theConnectivityBroadcastSendsAllThreeDeviceTables() throws Exception {
        // Manual, open elective and interdisciplinary entries are all saved while the sync address
        // is unreachable.
        serverOut();
        ManualAttendanceTest.enterFrench(ManualAttendanceTest.openManualEntry());
        OpenElectiveAttendanceEntry openElective = CourseAttendanceTest.openCourseEntry(
                CourseAttendanceTest.OPEN_ELECTIVE, OpenElectiveAttendanceEntry.class);
        click(openElective.findViewById(R.id.oeNext));
        CourseAttendanceTest.markFirstAbsent(next(openElective, OpenElectiveStudentList.class));
        IntrDescAttendanceEntry interdisciplinary = CourseAttendanceTest.chooseCourse();
        click(interdisciplinary.findViewById(R.id.oeNext));
        AttendanceConfirmation saved = CourseAttendanceTest.markFirstAbsent(
                next(interdisciplinary, InterDescStudentsList.class));
        assertEquals("Could Not Update Attendance Entry Please Try Again", text(saved, R.id.textView1));
        serverBack();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> diaryEntries() == 3); // the receiver syncs on its own thread, the work diaries last
        // After the sync each table has exactly one row: subject ids 2, 5 and 4 for the manual,
        // open elective and interdisciplinary entries.
        assertEquals(Arrays.asList("2|2026-03-05"), query("select subject_id, attendance_date from attendance"));
        assertEquals(Arrays.asList("5|2026-03-05"),
                query("select subject_id, attendance_date from certificate_attendance"));
        assertEquals(Arrays.asList("4|2026-03-05"), query("select subject_id, attendance_date from intr_attendance"));
        // StandInTest clears SQLiteHelper's singleton before each test, so this is this test's own
        // device database. All three of its tables are empty once everything is sent.
        SQLiteHelper device = SQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(0, device.getAllRecords().getCount() + device.getAllOERecords().getCount()
                + device.getAllIntrRecords().getCount());
    }
}
