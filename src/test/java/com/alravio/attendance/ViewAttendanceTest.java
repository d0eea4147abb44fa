/*
 * Enters two manual French attendances for BCA B, one with the first student absent and one with
 * nobody absent. It then follows the menu's View Attendance through ViewClassesActivity to
 * ShowAbsenteesActivity. row reads an adapter item's text. tap performs an item click and lets the
 * main looper run, so next can pick up the activity it asked for.
 */
package com.alravio.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.alravio.slidingmenu.MainActivity;
import com.alravio.slidingmenu.ShowAbsenteesActivity;
import com.alravio.slidingmenu.ViewClassesActivity;

import org.junit.Test;

/** Viewing the attendance that the app entered, from the menu's "View Attendance". */
public class ViewAttendanceTest extends StandInTest {

    static String row(ListView list, int position) {
        return list.getAdapter().getItem(position).toString();
    }

    static void tap(ListView list, int position) {
        list.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void classesDatesAndAbsenteesAreShown() throws Exception {
        ManualAttendanceTest.enterFrench(ManualAttendanceTest.openManualEntry(), 3, true);
        ManualAttendanceTest.enterFrench(ManualAttendanceTest.openManualEntry(), 2, false);

        MainActivity main = start(MainActivity.class, loginExtras(1));
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 1, 1);
        idle();
        ListView classes = (ListView) main.findViewById(R.id.first_page_menu_items_id);
        // The class list adapter is set only after a background load, so the test polls for it.
        waitFor(() -> classes.getAdapter() != null);
        // Hours held is 2.00, the sum of the two one-hour entries.
        assertEquals("BCA B - FR101\nHours held: 2.00", row(classes, 0));

        tap(classes, 0);
        ViewClassesActivity dates = next(main, ViewClassesActivity.class);
        ListView entries = (ListView) dates.findViewById(R.id.batch_menu_items_id);
        assertEquals(2, entries.getAdapter().getCount());
        assertEquals("05-03-2026  BCA B\nP3  Hours: 1.00", row(entries, 0));

        tap(entries, 0);
        ShowAbsenteesActivity absentees = next(dates, ShowAbsenteesActivity.class);
        assertEquals("1", text(absentees, R.id.totalAbsenteesId));
        assertEquals("B201 (Deepa)", row((ListView) absentees.findViewById(R.id.absentees_list_id), 0));

        // The second entry had no absentee, so a message is shown instead of a list.
        tap(entries, 1);
        ShowAbsenteesActivity none = next(dates, ShowAbsenteesActivity.class);
        assertEquals("No absentees found", text(none, R.id.messageId));
    }
}
