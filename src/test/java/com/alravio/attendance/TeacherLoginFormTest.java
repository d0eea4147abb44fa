/*
 * Checks the login form against the server: empty fields are refused on the device itself. A
 * correct name and password open MainActivity with the ids from the reply, and a wrong password
 * shows a failure. login fills both fields, presses the button and polls until the form's progress
 * dialog pd closes, since the request runs off the main thread.
 */
package com.alravio.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alravio.slidingmenu.MainActivity;

import org.junit.Test;

/** Logging in from the launcher. */
public class TeacherLoginFormTest extends StandInTest {

    private TeacherLoginForm login(String name, String password) throws InterruptedException {
        TeacherLoginForm form = start(TeacherLoginForm.class, new Intent());
        ((EditText) form.findViewById(R.id.editText1)).setText(name);
        ((EditText) form.findViewById(R.id.editText2)).setText(password);
        click(form.findViewById(R.id.button1));
        // waitFor gives up after about ten seconds (200 polls of 50 ms) without failing, so a
        // timeout shows up in the asserts that follow.
        waitFor(() -> !form.pd.isShowing());
        return form;
    }

    @Test
    public void emptyNameAndPasswordAreRefused() throws Exception {
        TeacherLoginForm form = start(TeacherLoginForm.class, new Intent());
        click(form.findViewById(R.id.button1));
        assertEquals("Enter Username and Password", toast());
    }

    @Test
    public void loginOpensTheMainScreenWithTheTeachersIdsAndRemembersThem() throws Exception {
        TeacherLoginForm form = login("teacher1", "pass1");
        Intent main = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("teacher1", main.getStringExtra("user_name"));
        assertEquals("1", main.getStringExtra("userId"));
        assertEquals("1", main.getStringExtra("scheduleId"));
        assertEquals("1", main.getStringExtra("certCourseId"));

        // A fresh form shows the last name and password, so the test expects the form to save both
        // after a successful login.
        TeacherLoginForm again = start(TeacherLoginForm.class, new Intent());
        assertEquals("teacher1", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
        assertEquals("pass1", ((EditText) again.findViewById(R.id.editText2)).getText().toString());
    }

    @Test
    public void aWrongPasswordFails() throws Exception {
        TeacherLoginForm form = login("teacher1", "wrong");
        assertEquals("Login Failed", toast());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }
}
