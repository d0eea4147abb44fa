/*
 * Hosts the post-login screen as a navigation drawer. The drawer list shows MENU_ITEMS, and a tap
 * on entry n calls displayView(n). That swaps the matching fragment into frame_container, checks
 * the entry, takes the title from the same array and closes the drawer. The ActionBarDrawerToggle
 * ties the drawer to the action bar's home button: onPostCreate syncs its indicator after state
 * restore, and onOptionsItemSelected lets it take the home tap before the default handling.
 */
package com.alravio.slidingmenu;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alravio.attendance.R;

/**
 * The screen after login: a sliding menu over Home, View Attendance and Pending Attendance. The
 * fragments read the login extras (user_name, userId, scheduleId, certCourseId) from its intent.
 */
public class MainActivity extends AppCompatActivity {

	/**
	 * The order must match the positions displayView tests, 1 for View Attendance and 2 for
	 * Pending Attendance; any other position shows HomeFragment.
	 */
	static final String[] MENU_ITEMS = {"Home", "View Attendance", "Pending Attendance"};

	DrawerLayout drawerLayout;
	ListView drawerList;
	ActionBarDrawerToggle drawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.list_slidermenu);
		drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MENU_ITEMS));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
			}
		});

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
		drawerLayout.addDrawerListener(drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Only on first creation. After recreation the FragmentManager restores the fragment it
		// held, and replacing it here would discard that.
		if (savedInstanceState == null) {
			displayView(0);
		}
	}

	/** Shows the fragment of the menu item at position in the content frame. */
	void displayView(int position) {
		Fragment fragment;
		if (position == 1) {
			fragment = new ViewAttendanceFragment();
		} else if (position == 2) {
			fragment = new ViewPendingAttendanceFragment();
		} else {
			fragment = new HomeFragment();
		}
		getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
		drawerList.setItemChecked(position, true);
		// position indexes MENU_ITEMS, so it must be 0 to 2.
		setTitle(MENU_ITEMS[position]);
		drawerLayout.closeDrawer(drawerList);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
