package com.alravio.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import college.CollegeServer;

/**
 * Runs the app under Robolectric against a fresh stand-in college server (stubs/) whose clock is
 * Thursday 2026-03-05 09:30, the first period of the sample timetable, and a fresh device database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    /** An address where no server answers, as when the connection is down. */
    protected static final String UNREACHABLE = "http://127.0.0.1:1/app/LoginServlet";

    protected CollegeServer server;

    @Before
    public void startServer() throws Exception {
        System.setProperty("college.clock", "2026-03-05T09:30:00");
        server = CollegeServer.start(0);
        Constants.phpUrl = server.url();
        SyncWithServerHelper.phpUrl = server.url();
        Field helper = SQLiteHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The extras that TeacherLoginForm hands to MainActivity for sample teacher 1 or 2. */
    protected static Intent loginExtras(int teacher) {
        return new Intent().putExtra("user_name", "teacher" + teacher).putExtra("userId", String.valueOf(teacher))
                .putExtra("scheduleId", teacher == 1 ? "1" : "null").putExtra("certCourseId", teacher == 1 ? "1" : "null");
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Starts the activity that activity asked for last, with the intent that it gave. */
    protected static <T extends Activity> T next(Activity activity, Class<T> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + intent);
        return start(expected, intent);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work that an AsyncTask does on its background thread. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the dialog shown last, and returns its message. */
    protected static String answerDialog(int button) {
        AlertDialog dialog = dialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        click(dialog.getButton(button));
        return message;
    }

    /** Changes the stand-in's data, as the college does between two steps of a test. */
    protected void change(String sql) throws Exception {
        server.db.createStatement().executeUpdate(sql);
    }

    /** The rows of a query on the stand-in's database, each row's values joined by "|". */
    protected List<String> query(String sql) throws Exception {
        List<String> rows = new ArrayList<String>();
        try (ResultSet rs = server.db.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
