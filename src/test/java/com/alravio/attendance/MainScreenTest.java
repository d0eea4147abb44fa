/*
 * Checks the main screen's home buttons, the sliding menu's swapping of fragments in
 * frame_container, and ChooseAttendanceType. buttons joins the texts of a layout's child Buttons
 * with ", " so a whole row compares as one string. shown returns the fragment currently in
 * frame_container. Teacher 1 gets schedule and course ids from loginExtras and teacher 2 gets
 * "null", and the tests expect the two course buttons only for teacher 1.
 */
package com.alravio.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alravio.slidingmenu.HomeFragment;
import com.alravio.slidingmenu.MainActivity;
import com.alravio.slidingmenu.ViewAttendanceFragment;
import com.alravio.slidingmenu.ViewPendingAttendanceFragment;

import org.junit.Test;

/** The main screen, its sliding menu, and ChooseAttendanceType. */
public class MainScreenTest extends StandInTest {

    /**
     * Every child is cast to Button, so a layout holding any other view throws ClassCastException.
     */
    static String buttons(LinearLayout layout) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++)
            texts.append(i > 0 ? ", " : "").append(((Button) layout.getChildAt(i)).getText());
        return texts.toString();
    }

    static Fragment shown(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void homeOffersEachModeAndTheMenuSwapsTheScreens() throws Exception {
        MainActivity main = start(MainActivity.class, loginExtras(1));
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("Timetable Attendance, Manual Attendance, Open Elective, Interdisciplinary",
                buttons((LinearLayout) main.findViewById(R.id.linearLayout15)));

        ListView menu = (ListView) main.findViewById(R.id.list_slidermenu);
        menu.performItemClick(null, 1, 1);
        idle();
        assertTrue(shown(main) instanceof ViewAttendanceFragment);
        waitFor(() -> !dialog().isShowing()); // its "Loading..." dialog holds the menu until the list is in
        menu.performItemClick(null, 2, 2);
        idle();
        assertTrue(shown(main) instanceof ViewPendingAttendanceFragment);

        // Teacher 2's extras carry "null" for scheduleId and certCourseId, and the home screen
        // then shows only the two class-based buttons.
        MainActivity second = start(MainActivity.class, loginExtras(2));
        assertEquals("Timetable Attendance, Manual Attendance",
                buttons((LinearLayout) second.findViewById(R.id.linearLayout15)));
    }

    @Test
    public void aFailedRequestBehindHomesButtonsIsReported() throws Exception {
        // Constants.phpUrl is made unreachable before the activity starts, so the requests behind
        // the home buttons fail. The test expects "nothing found" messages rather than an error.
        Constants.phpUrl = UNREACHABLE;
        MainActivity main = start(MainActivity.class, loginExtras(1));
        // Child 3 is the fourth button, Interdisciplinary, by the order checked in the first test.
        click(((LinearLayout) main.findViewById(R.id.linearLayout15)).getChildAt(3));
        assertEquals("There are no courses found...", toast());
        click(main.findViewById(R.id.cbutton2));
        assertEquals("No Class are defined for you...", toast());
    }

    @Test
    public void chooseAttendanceTypeOffersTheSameChoice() throws Exception {
        ChooseAttendanceType choose = start(ChooseAttendanceType.class, loginExtras(1));
        assertEquals("Timetable Attendance, Manual Attendance, Inter Desciplinary",
                buttons((LinearLayout) choose.findViewById(R.id.linearLayout15)));
        // The first press must ask for ttAttendanceEntry with the timetable slot at the server's
        // clock.
        click(choose.findViewById(R.id.cbutton1));
        assertEquals(ttAttendanceEntry.class.getName(),
                shadowOf(choose).getNextStartedActivity().getComponent().getClassName());

        change("delete from timetable where users_id=1"); // a second press reads the timetable afresh
        click(choose.findViewById(R.id.cbutton1));
        assertEquals("No Time Tables are defined for this time...", toast());
        // getNextStartedActivity removes the intent it returns, so null here means the second
        // press started nothing new.
        assertEquals(null, shadowOf(choose).getNextStartedActivity());
    }

    @Test
    public void chooseAttendanceTypeRefusesAGroupThatMixesOptionalSubjects() throws Exception {
        // Putting subjects 1 and 2 in group 1 and adding the two timetable rows makes the
        // teacher's slot mix grouped and optional subjects. The press must then refuse and start
        // nothing.
        change("update subject set subject_code_group_id=1 where id in (1, 2)");
        change("insert into timetable values (5, 1, 4, 2, 'Thursday', 1, NULL, NULL),"
                + " (6, 1, 4, 3, 'Thursday', 1, NULL, NULL)"); // French, optional, between two others
        ChooseAttendanceType choose = start(ChooseAttendanceType.class, loginExtras(1));
        click(choose.findViewById(R.id.cbutton1));
        assertEquals("Time Table Setting Errors. Optional Subjects", toast());
        assertEquals(null, shadowOf(choose).getNextStartedActivity());
    }
}
