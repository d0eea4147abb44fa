/*
 * Keeps attendance records in a local SQLite database across three tables:
 * christ_attendance_details for regular attendance, and open_elective_attendance and
 * intr_attendance for the other two kinds. Each table follows the same cycle. A save method
 * inserts a row with is_active=1, a duplicate check queries active rows on chosen columns, a
 * getAll method returns the active rows, and a delete method sets is_active to 0 instead of
 * removing the row. The main table also carries an is_duplicate flag, set by updateDuplicate and
 * read by getAllRecordsWithDuplicates. Callers share one instance through getInstance.
 */
package com.alravio.attendance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;

public class SQLiteHelper extends SQLiteOpenHelper{
	
	/**
	 * Single shared instance handed out by getInstance; it is null until the first call.
	 */
	private static SQLiteHelper helper;
	public static final String DATABASE_NAME = "KPro_SQLite_db";
	
	/**
	 * Opening the writable database here runs onCreate the first time the file is made, which
	 * builds christ_attendance_details; the two statements below then add the other two tables.
	 * Because they use IF NOT EXISTS, running them on every construction leaves existing tables
	 * and rows untouched.
	 */
	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
		SQLiteDatabase sqLiteDatabase1 = getWritableDatabase();
		sqLiteDatabase1.execSQL("CREATE TABLE IF NOT EXISTS open_elective_attendance("+
    			"  id INTEGER PRIMARY KEY AUTOINCREMENT,"+
    			" subject_id int(11) DEFAULT NULL,"+
    			" attendance_date varchar(100) DEFAULT NULL,"+
    			" hours_held varchar(100) DEFAULT NULL,"+
    			" date_and_time varchar(200) DEFAULT NULL,"+
    			" attendance_type_id int(11) DEFAULT NULL,"+ 
    			" user_id int(11) DEFAULT NULL,"+
    			" version_no varchar(20) DEFAULT NULL,"+
    			" student_array varchar(1000) DEFAULT NULL,"+  
    			" start_time varchar(100) DEFAULT NULL,"+ 
        		" end_time varchar(100) DEFAULT NULL,"+  
        		" created_date varchar(100) DEFAULT NULL,"+   
    			" created_by varchar(50) DEFAULT NULL,"+   
    			" is_active tinyint(1) DEFAULT NULL,"+   
    			" subject_names varchar(100) DEFAULT NULL,"+
    			" is_duplicate tinyint(1) DEFAULT NULL"+
    			")");
		
		sqLiteDatabase1.execSQL("CREATE TABLE IF NOT EXISTS intr_attendance("+
    			"  id INTEGER PRIMARY KEY AUTOINCREMENT,"+
    			" subject_id int(11) DEFAULT NULL,"+
    			" attendance_date varchar(100) DEFAULT NULL,"+
    			" hours_held varchar(100) DEFAULT NULL,"+
    			" date_and_time varchar(200) DEFAULT NULL,"+
    			" attendance_type_id int(11) DEFAULT NULL,"+ 
    			" user_id int(11) DEFAULT NULL,"+
    			" version_no varchar(20) DEFAULT NULL,"+
    			" student_array varchar(1000) DEFAULT NULL,"+  
    			" start_time varchar(100) DEFAULT NULL,"+ 
        		" end_time varchar(100) DEFAULT NULL,"+  
        		" created_date varchar(100) DEFAULT NULL,"+   
    			" created_by varchar(50) DEFAULT NULL,"+   
    			" is_active tinyint(1) DEFAULT NULL,"+   
    			" subject_names varchar(100) DEFAULT NULL,"+
    			" schedule_id int(11) DEFAULT NULL,"+
    			" is_duplicate tinyint(1) DEFAULT NULL"+
    			")");
	}

	/**
	 * Builds the helper on the first call and returns that same object afterwards, so the Context
	 * passed on the first call is the one the helper keeps and later contexts are ignored.
	 */
	public static SQLiteHelper getInstance(Context context) {
	if (helper == null){
			helper = new SQLiteHelper(context);
	 	}
	 	return helper;
	}
	
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// SQLiteOpenHelper calls this only when the database file is first created, so this table
		// is created once. Any SQL error is printed and swallowed, leaving the file without this
		// table.
		try {
			sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS christ_attendance_details ("+
	    			"  id INTEGER PRIMARY KEY AUTOINCREMENT,"+
	    			" subject_id int(11) DEFAULT NULL,"+
	    			" attendance_date varchar(100) DEFAULT NULL,"+
	    			" hours_held varchar(100) DEFAULT NULL,"+
	    			" date_and_time varchar(200) DEFAULT NULL,"+
	    			" attendance_type_id int(11) DEFAULT NULL,"+
	    			" batch_id int(11) DEFAULT NULL,"+
	    			" activity_id int(11) DEFAULT NULL,"+
	    			" user_id int(11) DEFAULT NULL,"+
	    			" is_tt varchar(100) DEFAULT NULL,"+
	    			" version_no varchar(20) DEFAULT NULL,"+
	    			" class_array varchar(200) DEFAULT NULL,"+
	    			" period_array varchar(200) DEFAULT NULL,"+
	    			" teacher_array varchar(200) DEFAULT NULL,"+
	    			" student_array varchar(1000) DEFAULT NULL,"+   
	    			" created_date varchar(100) DEFAULT NULL,"+    
	    			" created_by varchar(50) DEFAULT NULL,"+    
	    			" is_active tinyint(1) DEFAULT NULL,"+  
	    			" is_opt varchar(100) DEFAULT NULL," + 
	    			" is_opt_m varchar(100) DEFAULT NULL," + 
	    			" start_time varchar(100) DEFAULT NULL," + 
	        		" end_time varchar(100) DEFAULT NULL," + 
	        		" total_hours varchar(100) DEFAULT NULL," + 
	        		" class_names varchar(100) DEFAULT NULL," + 
	        		" subject_names varchar(100) DEFAULT NULL,"+
					" is_duplicate tinyint(1) DEFAULT NULL"+
	    			")");
		  	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty; with the version fixed at 1 in the constructor, SQLiteOpenHelper has no version
	 * change that would call it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Copies recognised pairs from the attendance list into columns of christ_attendance_details,
	 * matching pair names case-insensitively; unknown names are ignored and a repeated name keeps
	 * its last value. The extra string arguments go straight into their own columns. Returns false
	 * without inserting when the list is null or empty, and false if any step throws; otherwise
	 * true once insert has been called.
	 */
	public boolean saveAttendanceToLocalDB(ArrayList<BasicNameValuePair> attendance,String is_opt,String is_opt_m,
			String startTime,String endTime,String totalHours,String classNames, String subjectNames) {

		boolean success = false;

		try {
			SQLiteDatabase sqliteDatabase = getWritableDatabase();
			ContentValues values = new ContentValues();

			if (attendance != null && !attendance.isEmpty()) {
				for (BasicNameValuePair item : attendance) {
					if (item.getName().equalsIgnoreCase("subId")) {
						values.put("subject_id", item.getValue());
					}
					if (item.getName().equalsIgnoreCase("attDate")) {
						values.put("attendance_date", item.getValue());
					}
					if (item.getName().equalsIgnoreCase("hoursheld")) {
						values.put("hours_held", item.getValue());
					}
					if (item.getName().equalsIgnoreCase("dateandtime")) {
						values.put("date_and_time", item.getValue());
					}
					if (item.getName().equalsIgnoreCase("attTypeId")) {
						values.put("attendance_type_id", item.getValue());
					}
					if (item.getName().equalsIgnoreCase("batchId")) {
						values.put("batch_id", item.getValue());
					}
					if (item.getName().equalsIgnoreCase("activityId")) {
						values.put("activity_id", item.getValue());
					}
					// The same user id is stored both as the owner and as the creator of the row.
					if (item.getName().equalsIgnoreCase("userId")) {
						values.put("user_id", item.getValue());
						values.put("created_by", item.getValue());
					}
					if (item.getName().equalsIgnoreCase("isTT")) {
						values.put("is_tt", item.getValue());
					}
					if (item.getName().equalsIgnoreCase("version")) {
						values.put("version_no", item.getValue());
					}
					if (item.getName().equalsIgnoreCase("classArray")) {
						values.put("class_array", item.getValue());
					}
					if (item.getName().equalsIgnoreCase("periodArray")) {
						values.put("period_array", item.getValue());
					}
					if (item.getName().equalsIgnoreCase("teacherArray")) {
						values.put("teacher_array", item.getValue());
					}
					if (item.getName().equalsIgnoreCase("studentArray")) {
						values.put("student_array", item.getValue());
					}
				}
				// created_date is the device's current day in the default time zone, in the
				// pattern yyyy-MM-dd, not the attendance date supplied in the list.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				
				values.put("created_date", df.format(new Date()));
				// New rows start active; deleteRow later sets this to 0 rather than removing the
				// row.
				values.put("is_active", "1");
				values.put("is_opt", is_opt);
				values.put("is_opt_m", is_opt_m);
				values.put("start_time", startTime);
				values.put("end_time", endTime);
				values.put("total_hours", totalHours);
				values.put("class_names", classNames);
				values.put("subject_names", subjectNames);
				sqliteDatabase.insert("christ_attendance_details", null, values);
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Returns an open cursor over every column of the active rows; the caller owns it and must
	 * close it.
	 */
	public Cursor getAllRecords() {
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		Cursor cursor = sqliteDatabase.rawQuery("select * from christ_attendance_details where is_active=1", null);
		return cursor;
	}

	// closes the cursor of a duplicate check, and tells whether it found a row
	private static boolean hasRows(Cursor cursor) {
		// A null cursor counts as no match. Closing here means callers of the duplicate checks
		// only get the boolean, never the cursor.
		boolean found = cursor != null && cursor.getCount() != 0;
		if (cursor != null)
			cursor.close();
		return found;
	}

	/**
	 * Soft delete: the row stays in the table with is_active=0, so getAllRecords skips it but
	 * getAllRecordsWithDuplicates still returns it if is_duplicate is 1. Returns true whether or
	 * not any row had that id.
	 */
	public boolean deleteRow(int id){
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		String strSQL = "update christ_attendance_details set is_active=0 where id="+id;
		sqliteDatabase.execSQL(strSQL);
		return true;
	}


	/**
	 * Reports whether an active row already exists for the same attendance date and the same
	 * class, period and teacher arrays, optionally narrowed by subject and batch. Pair names are
	 * read as in saveAttendanceToLocalDB. Names absent from the list stay as empty strings and are
	 * compared as such.
	 */
	public boolean isDuplicateInSqlite(ArrayList<BasicNameValuePair> attendance,String optional,String m_optional,
									   String startTime,String endTime,String totalHours,String classNames, String subjectNames){
		SQLiteDatabase sqliteDatabase = getWritableDatabase();

		String attDate	 ="",subId="",attTypeId="",batchId="",activityId="",userId="",
				isTT="",classArray="",periodArray="",
				teacherArray="";

		if (attendance != null && !attendance.isEmpty()) {
			for (BasicNameValuePair item : attendance) {
				if (item.getName().equalsIgnoreCase("subId")) {
					subId = item.getValue();
				}
				if (item.getName().equalsIgnoreCase("attDate")) {
					attDate = item.getValue();
				}
				if (item.getName().equalsIgnoreCase("attTypeId")) {
					attTypeId = item.getValue();
				}
				if (item.getName().equalsIgnoreCase("batchId")) {
					batchId = item.getValue();
				}
				if (item.getName().equalsIgnoreCase("activityId")) {
					activityId = item.getValue();
				}
				if (item.getName().equalsIgnoreCase("userId")) {
					userId = item.getValue();
				}
				if (item.getName().equalsIgnoreCase("isTT")) {
					isTT = item.getValue();
				}
				if (item.getName().equalsIgnoreCase("classArray")) {
					classArray = item.getValue();
				}
				if (item.getName().equalsIgnoreCase("periodArray")) {
					periodArray = item.getValue();
				}
				if (item.getName().equalsIgnoreCase("teacherArray")) {
					teacherArray = item.getValue();
				}

			}
		}
		// values are bound as arguments rather than concatenated into the SQL
		ArrayList<String> args = new ArrayList<>();
		// A pair whose value is null is bound as the text "null" by String.valueOf, so it only
		// matches a column holding that text, not a NULL column.
		String query = "select id from christ_attendance_details where is_active=1"
						+ " and attendance_date=? and class_array=?"
						+ " and period_array=? and teacher_array=?";
		args.add(String.valueOf(attDate));
		args.add(String.valueOf(classArray));
		args.add(String.valueOf(periodArray));
		args.add(String.valueOf(teacherArray));
		// Whether subject_id joins the match depends on two flags: with isTT "1" the optional
		// argument must be "1", otherwise m_optional must be. Example: isTT "0", optional "1",
		// m_optional "0" adds no subject filter, so two subjects on the same date, classes,
		// periods and teachers count as duplicates.
		if (isTT != null && isTT.equals("1")) {

			if(optional != null && optional.equals("1")) {
				query += " and subject_id=?";
				args.add(String.valueOf(subId));
			}
		} else {
			if(m_optional != null && m_optional.equals("1")) {
				query += " and subject_id=?";
				args.add(String.valueOf(subId));
			}
		}
		// batch_id is compared only when a non-empty batchId pair was given; without one, rows of
		// any batch can match.
		if (batchId != null && !batchId.isEmpty()) {
			query += " and batch_id=?";
			args.add(batchId);
		}
		Cursor cursor = sqliteDatabase.rawQuery(query, args.toArray(new String[0]));
		return hasRows(cursor);
	}




	/**
	 * Inserts one open elective row from the individual arguments and returns true unless an
	 * exception is thrown. version_no is filled from Constants.versionName. Unlike
	 * saveAttendanceToLocalDB there is no empty-input check, so null arguments become NULL
	 * columns.
	 */
	public boolean saveOEAttendanceToLocalDB(
			String subId,String attDate,String hoursheld,String dateandtime,String attTypeId,String userId,
			String version,String studentArray,String startime,String endtime, String subject_name) {

		boolean success = false;

		try {
			SQLiteDatabase sqliteDatabase = getWritableDatabase();
			ContentValues values = new ContentValues();

					values.put("subject_id", subId);
					values.put("attendance_date", attDate);
					values.put("hours_held", hoursheld);
					values.put("date_and_time", dateandtime);
					values.put("attendance_type_id", attTypeId);
					values.put("user_id", userId);
					values.put("created_by", userId);
					values.put("version_no", Constants.versionName);
					values.put("student_array", studentArray);
					
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				
				values.put("created_date", df.format(new Date()));
				values.put("is_active", "1");
				values.put("start_time", startime);
				values.put("end_time", endtime);
				values.put("subject_names", subject_name);
				sqliteDatabase.insert("open_elective_attendance", null, values);
				success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}



	/**
	 * Open cursor over the active open elective rows; the caller must close it.
	 */
	public Cursor getAllOERecords() {
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		Cursor cursor=null;
		cursor = sqliteDatabase.rawQuery("select * from open_elective_attendance where is_active=1", null);
		return cursor;
	}
	
	/**
	 * Treats a record as already saved when an active row has the same subject, attendance date,
	 * attendance type and user. Hours, times and students do not affect the match.
	 */
	public boolean isOEDuplicateInSqlite(String subId,String attDate,String hoursheld,String dateandtime,String attTypeId,String userId,
			String version,String studentArray,String startime,String endtime, String subject_name){
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		String query = "select id from open_elective_attendance where is_active=1 and subject_id=? and attendance_date=? and attendance_type_id=? and user_id=?";
		Cursor cursor = sqliteDatabase.rawQuery(query, new String[]{String.valueOf(subId), String.valueOf(attDate),
				String.valueOf(attTypeId), String.valueOf(userId)});
		return hasRows(cursor);
	}
	
	/**
	 * Soft delete like deleteRow, for the open elective table; always returns true.
	 */
	public boolean deleteOERow(int id){
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		String strSQL = "update open_elective_attendance set is_active=0 where id="+id;
		sqliteDatabase.execSQL(strSQL);
		return true;
	}
	
	/**
	 * Same as saveOEAttendanceToLocalDB, but writes to intr_attendance and also stores scheduleId
	 * in schedule_id.
	 */
	public boolean saveInterdiscAttendanceToLocalDB(
			String subId,String attDate,String hoursheld,String dateandtime,String attTypeId,String userId,
			String version,String studentArray,String startime,String endtime, String subject_name, String scheduleId) {

		boolean success = false;

		try {
			SQLiteDatabase sqliteDatabase = getWritableDatabase();
			ContentValues values = new ContentValues();

					values.put("subject_id", subId);
					values.put("attendance_date", attDate);
					values.put("hours_held", hoursheld);
					values.put("date_and_time", dateandtime);
					values.put("attendance_type_id", attTypeId);
					values.put("user_id", userId);
					values.put("created_by", userId);
					values.put("version_no", Constants.versionName);
					values.put("student_array", studentArray);
					
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				
				values.put("created_date", df.format(new Date()));
				values.put("is_active", "1");
				values.put("start_time", startime);
				values.put("end_time", endtime);
				values.put("subject_names", subject_name);
				values.put("schedule_id", scheduleId);
				sqliteDatabase.insert("intr_attendance", null, values);
				success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	
	/**
	 * Same four-column match as isOEDuplicateInSqlite, against intr_attendance. schedule_id is not
	 * compared, so two schedules sharing subject, date, type and user count as duplicates.
	 */
	public boolean isInterdiscDuplicateInSqlite(String subId,String attDate,String hoursheld,String dateandtime,
			String attTypeId,String userId,String version,String studentArray,String startime,
			String endtime, String subject_name, String scheduleId){
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		String query = "select id from intr_attendance where is_active=1 and subject_id=? and attendance_date=? and attendance_type_id=? and user_id=?";
		Cursor cursor = sqliteDatabase.rawQuery(query, new String[]{String.valueOf(subId), String.valueOf(attDate),
				String.valueOf(attTypeId), String.valueOf(userId)});
		return hasRows(cursor);
	}



	/**
	 * Open cursor over the active rows of intr_attendance; the caller must close it.
	 */
	public Cursor getAllIntrRecords() {
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		Cursor cursor=null;
		cursor = sqliteDatabase.rawQuery("select * from intr_attendance where is_active=1", null);
		return cursor;
	}



	/**
	 * Soft delete for intr_attendance; always returns true.
	 */
	public boolean deleteIntrRow(int id){
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		String strSQL = "update intr_attendance set is_active=0 where id="+id;
		sqliteDatabase.execSQL(strSQL);
		return true;
	}
	/**
	 * Flags a regular attendance row as a duplicate without changing is_active, so the row is
	 * visible through getAllRecordsWithDuplicates whether or not it was soft-deleted.
	 */
	public void updateDuplicate(int id){
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		String strSQL = "update christ_attendance_details set is_duplicate=1 where id="+id;
		sqliteDatabase.execSQL(strSQL);
	}
	/**
	 * Returns rows that are active, flagged duplicate, or both; an inactive row with is_duplicate
	 * NULL or 0 is excluded. The caller closes the cursor.
	 */
	public Cursor getAllRecordsWithDuplicates() {
		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		Cursor cursor = sqliteDatabase.rawQuery("select * from christ_attendance_details where is_active=1 or is_duplicate=1", null);
		return cursor;
	}
}
