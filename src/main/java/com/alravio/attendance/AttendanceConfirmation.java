/*
 * Shows the result of an attendance submission and moves the teacher back to the login screen. The
 * launching intent chooses the mode: an empty or absent "message" extra means success, and the
 * code shows a fixed success text. A non-empty message is shown in red as an error. The "reg",
 * "date" and "hoursMsg" extras are copied into their views either way. Leaving and returning to
 * the screen, or pressing Continue, opens TeacherLoginForm and finishes this activity.
 */
package com.alravio.attendance;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class AttendanceConfirmation extends AppCompatActivity {

	Button continueButton;
	TextView messageView, regView, dateView, hoursView;
	public boolean isFirst;
	private boolean exit;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.attendanceconfirmation);

		isFirst = true;
		messageView = (TextView) findViewById(R.id.textView1);
		regView = (TextView) (findViewById(R.id.textView2));
		dateView = (TextView) (findViewById(R.id.textView13));
		hoursView = (TextView) (findViewById(R.id.textView25));
		continueButton = (Button) findViewById(R.id.button1);

		// The intent must carry extras, or getExtras() returns null and this line fails; missing
		// individual keys only leave their views blank.
		if (getIntent().getExtras().getString("message") == null || getIntent().getExtras().getString("message").isEmpty()) {
			messageView.setText("Attendance entry submitted successfully !!!\n");
			regView.setText(getIntent().getExtras().getString("reg"));
			dateView.setText(getIntent().getExtras().getString("date"));
			hoursView.setText(getIntent().getExtras().getString("hoursMsg"));
		} else {
			messageView.setText(getIntent().getExtras().getString("message"));
			messageView.setTextColor(Color.RED);
			dateView.setText(getIntent().getExtras().getString("date"));
			regView.setText(getIntent().getExtras().getString("reg"));
			hoursView.setText(getIntent().getExtras().getString("hoursMsg"));
		}

		// The activity is finished after starting the login form, so Back from there does not
		// return here.
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AttendanceConfirmation.this, TeacherLoginForm.class));
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The first Back press only shows a toast and arms exit; the second finishes and opens the
		// home screen. The exit flag is never cleared.
		if (exit) {
			finish(); // finish activity
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
			exit = true;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// isFirst is set in onCreate, so the first onStart passes through and any later onStart
		// (after onStop) redirects to the login form.
		if (!isFirst) { // if start after stop. to avoid onstart for first time.
			startActivity(new Intent(this, TeacherLoginForm.class));
			finish();
		}
		isFirst = false;
	}
}
