/*
 * Uploads attendance records queued in a local SQLite store to a PHP server and then writes
 * matching work-diary entries, driven by a broadcast receiver. onReceive runs three passes on a
 * background thread: regular class attendance, open elective attendance and interdisciplinary
 * attendance. Each pass walks a cursor of local rows, asks the server for a duplicate, posts the
 * record, confirms its child rows through checkAttendance, and then either deletes the local row
 * or has updateQuery mark the new server record canceled. Static fields such as phpResult,
 * academicYear and empWorkId hold the latest server reply, so each value means something only
 * right after the request that set it.
 */
package com.alravio.attendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ParseException;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast receiver whose onReceive starts the three sync passes; every other member is static
 * and can also be called directly with a Context.
 */
public class SyncWithServerHelper extends BroadcastReceiver {

	/**
	 * Latest raw reply from whichever request ran last; the duplicate checks, the attendance posts
	 * and the diary saves all overwrite it, and the cancel logic reads it as the id of the record
	 * just created.
	 */
	public static String phpResult;

	/**
	 * Base endpoint; each request appends a query string such as ?newGetAttId=true that selects
	 * the server action.
	 */
	public static String phpUrl = Constants.phpUrl;

	public static boolean isFirst = true;

	/**
	 * Maps a teacher string, exactly as stored in the row, to the last attDate + "_" + startTime
	 * whose diary was written, e.g. "D_09:00". It is static, so it lasts for the process, and it
	 * keeps one entry per teacher string, so only an immediately repeated slot is skipped.
	 */
	public static Map<String, String> workDairyMap = new HashMap<String, String>();

	/**
	 * Year returned by getYearForWorkDiary for the current row; reset before each lookup so a
	 * failed request leaves null rather than the previous row's year.
	 */
	public static String academicYear;

	/**
	 * Whole body of the getWorkActivityId reply, with a newline after each line, sent back
	 * unchanged when a diary is saved.
	 */
	public static String workDiaryActivityId;

	public static String remarksForWorkDiary;

	/**
	 * Id of an existing diary for the teacher, date and year; a non-empty value selects
	 * saveEmpWorkDiaryDetails, and an empty or null one selects saveEmpWorkDiary.
	 */
	public static String empWorkId;

	/**
	 * Returns the result of the last row handled, and true when the table is empty, because the
	 * flag starts true and the loop never runs. An exception anywhere in the pass, such as a
	 * non-numeric id, is printed and ends the pass for every remaining row.
	 */
	public static boolean synchroniseWithServer(Context context) {
		boolean hadConnectionProblem = true;
		Cursor rs = null;
		SQLiteHelper db;
		try {
			db = SQLiteHelper.getInstance(context);
			rs = db.getAllRecords();
			// On an empty cursor moveToFirst leaves it after the last row, so the while test fails
			// at once.
			rs.moveToFirst();
			String className, hours, dateAndTime, teacher, student;
			int id = 0;
			String subId = null, attDate = null;
			while (rs.isAfterLast() == false) {
				// Columns are read by position, and columns 15 to 17 are not read here, so any
				// change to the order of the query columns in the SQLite helper must be mirrored
				// in these indexes.
				id = Integer.parseInt(rs.getString(0));
				subId = rs.getString(1);
				attDate = rs.getString(2);
				hours = rs.getString(3);
				dateAndTime = rs.getString(4);
				String attTypeId = rs.getString(5);
				String batchId = rs.getString(6);
				String activityId = rs.getString(7);
				String userId = rs.getString(8);
				String isTimeTable = rs.getString(9);
				String version = rs.getString(10);
				className = rs.getString(11);
				String periodId = rs.getString(12);
				teacher = rs.getString(13);
				student = rs.getString(14);
				String isOpt = rs.getString(18);
				String optFlags = rs.getString(19);
				String startTime = rs.getString(20);
				String endTime = rs.getString(21);
				String totalHours = rs.getString(22);
				String remarks = rs.getString(23);

				// True means the row was a duplicate or the upload or one of its checks failed;
				// the diary step below runs only when this is false.
				hadConnectionProblem = (updateAttendanceDetails(id, subId,
						attDate, hours, dateAndTime, attTypeId, batchId,
						activityId, userId, isTimeTable, version, className,
						periodId, teacher, student, isOpt, optFlags));
				// The diary is skipped when this teacher string already has a diary recorded for
				// the same date and start time, e.g. two periods that share teacher "12,15", date
				// D and start "09:00" produce one diary entry.
				if (!hadConnectionProblem
						&& !(workDairyMap.containsKey(teacher) && workDairyMap
								.get(teacher).equals(attDate + "_" + startTime))) {
					updateWorkDairy(id, subId, attDate, hours, dateAndTime,
							attTypeId, batchId, activityId, userId,
							isTimeTable, version, className, periodId, teacher,
							student, isOpt, optFlags, startTime, endTime, totalHours, remarks);
						// Recorded even if the diary requests failed, because updateWorkDairy
						// absorbs its own exceptions; a later row for the same slot is then
						// skipped.
						workDairyMap.put(teacher, attDate + "_" + startTime);
					
				}

				rs.moveToNext();
			}
			rs.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return hadConnectionProblem;
	}

	/**
	 * Uploads one regular attendance row. The steps are: a duplicate check (timetable or manual),
	 * a post to newGetAttId that should return the new numeric id, four checks that the server
	 * created child rows for that id, cancellation on any failure, a total-hours request per
	 * class, and finally deletion of the local row. The return value is true for a duplicate or
	 * any failure and false when the record was accepted.
	 */
	public static boolean updateAttendanceDetails(int id, String subId,
			String attDate, String hours, String dateAndTime, String attTypeId,
			String batchId, String activityId, String userId,
			String isTimeTable, String version, String className,
			String periodId, String teacher, String student, String isOpt,
			String optFlags) {
		boolean hasProblem = false;
		String result = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("subId", subId));
		params.add(new BasicNameValuePair("attDate", attDate));
		params.add(new BasicNameValuePair("hoursheld", hours));
		params.add(new BasicNameValuePair("dateandtime", dateAndTime));
		params.add(new BasicNameValuePair("attTypeId", attTypeId));
		params.add(new BasicNameValuePair("batchId", batchId));
		params.add(new BasicNameValuePair("activityId", activityId));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("isTT", isTimeTable));
		// The suffix "(from_sqlite)" is added so that queued uploads carry a different version
		// string from the row's stored one.
		params.add(new BasicNameValuePair("version", version
				+ "(from_sqlite)"));
		params.add(new BasicNameValuePair("classArray", className));
		params.add(new BasicNameValuePair("periodArray", periodId));
		params.add(new BasicNameValuePair("teacherArray", teacher));
		params.add(new BasicNameValuePair("studentArray", student));
		DefaultHttpClient httpClient = null;
		BufferedReader reader = null;
		HttpPost httpPostRequest = null;
		InputStream is = null;
		String existingAttCode;
		try {
			// Rows flagged as timetable, with "true" or "1", use the automatic check that sends
			// isOpt as stored; every other value uses the manual check, which derives isOpt from
			// optFlags.
			if (isTimeTable.equals("true")
					|| isTimeTable.equals("1")) {
				existingAttCode = checkDuplicateForAutomatic(className,
						periodId, subId, attDate, activityId, batchId,
						attTypeId, isOpt);
			} else {
				existingAttCode = checkDuplicateForMaunual(className,
						periodId, subId, attDate, activityId, batchId,
						attTypeId, optFlags);
			}

			// Both duplicate checks return the whole body with "\n" after each line, so an empty
			// body comes back as "null\n" (readLine gives null and concatenation prints it); that
			// text, an empty string or null all count as no duplicate.
			if (existingAttCode != null
					&& existingAttCode.length() != 0 && !existingAttCode
							.equalsIgnoreCase("null\n")) {
				hasProblem = true;

				// The duplicate branch marks the row through the helper, then falls through to
				// deleteRow below and returns true, so the diary step is skipped. getInstance gets
				// null here because the pass already called it with the real context.
				SQLiteHelper db = SQLiteHelper.getInstance(null);
				db.updateDuplicate(id);
			} else {
				httpPostRequest = new HttpPost(phpUrl
						+ "?newGetAttId=true");
				httpPostRequest.setEntity(new UrlEncodedFormEntity(
						params));
				// Cleared so a leftover duplicate-check reply can't be mistaken for the new
				// record's id.
				phpResult = null;
				httpClient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = httpClient.execute(httpPostRequest);
					HttpEntity httpEntity = httpResponse.getEntity(); 
					is = httpEntity.getContent();
					reader = new BufferedReader(new InputStreamReader(is,
							"iso-8859-1"), 8);
					result = reader.readLine();
					is.close();
					// Concatenation turns a null first line into the text "null", e.g. an empty
					// body yields "null", which the test below treats as a failure.
					phpResult = "" + result;
				} catch (Exception e) {
					// A failed request leaves phpResult null, which ends in the error handling below
					hasProblem = true;
				}

				// The reply must be a bare id: "123" passes, "null" or "Error: x" fails.
				// checkNumeric trims first, so "123 " also passes.
				if (phpResult
						.equalsIgnoreCase("null")
						|| phpResult
								.equalsIgnoreCase("null\n")
						|| (phpResult != null && !checkNumeric(phpResult))) {
					hasProblem = true;
				} else {
					hasProblem = false;
				}

				// Added so the cancel request below carries the id alongside the original fields.
				params.add(new BasicNameValuePair("attId",
						phpResult));
				// Each of the four checks runs only while no problem has been found, so the first
				// child table with no rows for the id stops the remaining checks.
				if (!hasProblem) {
					hasProblem = checkAttendance(
							"select id from attendance_class where attendance_id=?", phpResult, hasProblem);
				}
				if (!hasProblem) {
					hasProblem = checkAttendance(
							"select id from attendance_period where attendance_id=?", phpResult, hasProblem);
				}
				if (!hasProblem) {
					hasProblem = checkAttendance(
							"select id from attendance_instructor where attendance_id=?", phpResult, hasProblem);
				}
				if (!hasProblem) {
					hasProblem = checkAttendance(
							"select id from attendance_student where attendance_id=?", phpResult, hasProblem);
				}
				// On any problem the server record is marked canceled and the method returns
				// before deleteRow, so the local row stays queued for the next run.
				if (hasProblem) {
					updateQuery(
							params,
							"update attendance SET is_canceled = 1 WHERE id = ?", phpResult);
					return hasProblem;
				}
				// Issues one getTotalHours request per class in className, adding hourseClass
				// pairs to params as it goes; the summary text it returns is not kept here.
				getHourseForClass(className, params, null);
			}

			// Reached on success and on a duplicate; either way the local row is removed and won't
			// be sent again.
			SQLiteHelper db = SQLiteHelper.getInstance(null);
			db.deleteRow(id);
			return hasProblem;
		}

		catch (Exception e) {
			// Runs when a duplicate check throws or a later step fails outside the inner catch.
			// The checks use whatever phpResult holds at that point, and the local row is kept
			// because deleteRow is skipped.
			if (!hasProblem) {
				hasProblem = checkAttendance(
						"select id from attendance_class where attendance_id=?", phpResult, hasProblem);
			}
			if (!hasProblem) {
				hasProblem = checkAttendance(
						"select id from attendance_period where attendance_id=?", phpResult, hasProblem);
			}
			if (!hasProblem) {
				hasProblem = checkAttendance(
						"select id from attendance_instructor where attendance_id=?", phpResult, hasProblem);
			}
			if (!hasProblem) {
				hasProblem = checkAttendance(
						"select id from attendance_student where attendance_id=?", phpResult, hasProblem);
			}
			if (hasProblem) {
				// Cancels only when phpResult is an id, e.g. a failure before the post leaves the
				// duplicate reply "null\n", which trims to "null", fails checkNumeric, and so
				// nothing is canceled.
				if (phpResult != null && checkNumeric(phpResult))
					updateQuery(
							params,
							"update attendance SET is_canceled = 1 WHERE id = ?", phpResult);
			}
			Log.e("log_tag", "Error in http connection" + e.toString());
			return hasProblem;
		}
	}

	/**
	 * For each id in the comma-separated teacher string it chains four requests: the academic year
	 * for the date, the work activity id, the teacher's existing diary id, then a save. Failed
	 * requests are logged and leave the matching field null, so later requests still go out with
	 * that null; any other exception ends the loop silently for the remaining teachers.
	 */
	public static void updateWorkDairy(int id, String subId, String attDate,
			String hours, String dateAndTime, String attTypeId, String batchId,
			String activityId, final String userId, String isTimeTable,
			String version, final String className, String periodId,
			final String teacher, final String student, final String isOpt,
			final String optFlags, String startTime, String endTime,
			final String totalHours, final String remarks) {
		try {
			// e.g. "12,15" gives two passes, for teachers 12 and 15; a null teacher string throws
			// and no diary is written.
			String[] teacherArray = teacher.split(",");
			for (int i = 0; i < teacherArray.length; i++) {
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("attDate", attDate));

				// The year is looked up again for every teacher even though it depends only on
				// attDate.
				HttpPost httpPostRequest = new HttpPost(phpUrl
						+ "?getYearForWorkDiary=true");
				httpPostRequest.setEntity(new UrlEncodedFormEntity(
						nameValuePairs));
				InputStream is = null;
				String result = null;

				academicYear = null;

				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = httpClient
							.execute(httpPostRequest);
					HttpEntity httpEntity = httpResponse.getEntity();
					is = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "iso-8859-1"), 8);
					result = reader.readLine();
					is.close();
					result = "" + result;
				} catch (Exception e) {
					Log.e("log_tag", "Error in http connection" + e.toString());
					result = null;
				}
				academicYear = result;

				// Sent with no form body. Because every line read gets "\n" appended, a reply that
				// was read successfully is never empty, so the check below fails only when this
				// request threw.
				httpPostRequest = new HttpPost(phpUrl
						+ "?getWorkActivityId=true");

				workDiaryActivityId = null;

				httpClient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = httpClient
							.execute(httpPostRequest);
					HttpEntity httpEntity = httpResponse.getEntity();
					is = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					line = reader.readLine();
					result = null;
					sb.append(line + "\n");
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					result = sb.toString();
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
				workDiaryActivityId = result;
				if (workDiaryActivityId != null
						&& !workDiaryActivityId.isEmpty()) {
					nameValuePairs = new ArrayList<BasicNameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("attDate",
							attDate));
					nameValuePairs.add(new BasicNameValuePair("userId",
							teacherArray[i]));
					nameValuePairs.add(new BasicNameValuePair("academicYear",
							academicYear));
					httpPostRequest = new HttpPost(phpUrl
							+ "?getEmployeeWorkDiary=true");
					httpPostRequest.setEntity(new UrlEncodedFormEntity(
							nameValuePairs));
					is = null;
					result = null;

					empWorkId = null;

					httpClient = new DefaultHttpClient();
					try {
						HttpResponse httpResponse = httpClient
								.execute(httpPostRequest);
						HttpEntity httpEntity = httpResponse.getEntity();
						is = httpEntity.getContent();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(is, "iso-8859-1"), 8);
						result = reader.readLine();
						is.close();
						// A missing first line becomes "", which sends the flow into the
						// saveEmpWorkDiary branch instead of the details branch.
						result = result == null ? "" : result;
					} catch (Exception e) {
						Log.e("log_tag",
								"Error in http connection" + e.toString());
						result = null;
					}
					empWorkId = result;
					// An existing diary id means details are saved against it; otherwise a new
					// diary is saved with an empty, or on a failed lookup null, empWorkId.
					if (empWorkId != null && !empWorkId.isEmpty()) {
						nameValuePairs = new ArrayList<BasicNameValuePair>();

						// Times stored as HH:MM get seconds appended, e.g. "09:00" becomes
						// "09:00:00".
						String newStartTime = startTime + ":00";
						String newEndTime = endTime + ":00";
						
						// totalHours is decimal hours turned into H:M:S: "1.5" splits to "1" and
						// "5", the fraction is padded to "50", 50*60/100 = 30, giving "01:30:00".
						// Minutes are not zero-padded, so "1.1" gives 10*60/100 = 6 and "01:6:00".
						// A value with no "." has no second part; the index throws, and the outer
						// catch ends the loop.
						String[] hoursFlag = totalHours.split("\\.");
						if(hoursFlag[1].length() == 1){
							hoursFlag[1] = hoursFlag[1] + "0";
						}
						int val = (Integer.parseInt(hoursFlag[1]) * 60) / 100;
						String newTotalHours;
						// Hours below 10 get a leading zero, e.g. "2.25" gives "02:15:00" while
						// "12.75" gives "12:45:00".
						if(Integer.parseInt(hoursFlag[0]) < 10){
							newTotalHours = "0" + hoursFlag[0] + ":" + val + ":00";
						}else{
							newTotalHours = hoursFlag[0] + ":" + val + ":00";
						}

						nameValuePairs.add(new BasicNameValuePair("attDate",
								attDate));
						nameValuePairs.add(new BasicNameValuePair("userId", teacherArray[i]));
						nameValuePairs.add(new BasicNameValuePair("academicYear",
								academicYear));
						nameValuePairs.add(new BasicNameValuePair("startTime",
								newStartTime));
						nameValuePairs.add(new BasicNameValuePair("endTime",
								newEndTime));
						nameValuePairs.add(new BasicNameValuePair(
								"workDiaryActivityId", workDiaryActivityId));
						nameValuePairs.add(new BasicNameValuePair("totalHours",
								newTotalHours));
						nameValuePairs.add(new BasicNameValuePair("empWorkId",
								empWorkId));
						nameValuePairs.add(new BasicNameValuePair("dateandtime",
								dateAndTime));
						nameValuePairs.add(new BasicNameValuePair("remarks",
								remarks));
						httpPostRequest = new HttpPost(phpUrl
								+ "?saveEmpWorkDiaryDetails=true");
						httpPostRequest.setEntity(new UrlEncodedFormEntity(
								nameValuePairs));
						is = null;
						result = null;

						phpResult = null;
						httpClient = new DefaultHttpClient();
						try {
							HttpResponse httpResponse = httpClient
									.execute(httpPostRequest);
							HttpEntity httpEntity = httpResponse.getEntity();
							is = httpEntity.getContent();
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(is, "iso-8859-1"), 8);
							result = reader.readLine();
							is.close();
							result = "" + result;
						} catch (Exception e) {
							Log.e("log_tag",
									"Error in http connection" + e.toString());
							result = null;
						}
						// The save reply is kept only in phpResult and is not inspected.
						phpResult = result;

					} else {
						// Same time and hours conversion as the details branch, but posted to
						// saveEmpWorkDiary.
						nameValuePairs = new ArrayList<BasicNameValuePair>();
						
						String newStartTime = startTime + ":00";
						String newEndTime = endTime + ":00";
						
						String[] hoursFlag = totalHours.split("\\.");
						if(hoursFlag[1].length() == 1){
							hoursFlag[1] = hoursFlag[1] + "0";
						}
						int val = (Integer.parseInt(hoursFlag[1]) * 60) / 100;
						String newTotalHours;
						if(Integer.parseInt(hoursFlag[0]) < 10){
							newTotalHours = "0" + hoursFlag[0] + ":" + val + ":00";
						}else{
							newTotalHours = hoursFlag[0] + ":" + val + ":00";
						}

						nameValuePairs.add(new BasicNameValuePair("attDate",
								attDate));
						nameValuePairs.add(new BasicNameValuePair("userId", teacherArray[i]));
						nameValuePairs.add(new BasicNameValuePair("academicYear",
								academicYear));
						nameValuePairs.add(new BasicNameValuePair("startTime",
								newStartTime));
						nameValuePairs.add(new BasicNameValuePair("endTime",
								newEndTime));
						nameValuePairs.add(new BasicNameValuePair(
								"workDiaryActivityId", workDiaryActivityId));
						nameValuePairs.add(new BasicNameValuePair("totalHours",
								newTotalHours));
						nameValuePairs.add(new BasicNameValuePair("empWorkId",
								empWorkId));
						nameValuePairs.add(new BasicNameValuePair("dateandtime",
								dateAndTime));
						nameValuePairs.add(new BasicNameValuePair("remarks",
								remarks));
						httpPostRequest = new HttpPost(phpUrl
								+ "?saveEmpWorkDiary=true");
						httpPostRequest.setEntity(new UrlEncodedFormEntity(
								nameValuePairs));
						is = null;
						result = null;

						phpResult = null;
						httpClient = new DefaultHttpClient();
						try {
							HttpResponse httpResponse = httpClient
									.execute(httpPostRequest);
							HttpEntity httpEntity = httpResponse.getEntity();
							is = httpEntity.getContent();
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(is, "iso-8859-1"), 8);
							result = reader.readLine();
							is.close();
							result = "" + result;
						} catch (Exception e) {
							Log.e("log_tag",
									"Error in http connection" + e.toString());
							result = null;
						}
						phpResult = result;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	// Returns true when the query found nothing or the request failed; id is sent apart for the query's ?
	private static boolean checkAttendance(String query, String id, boolean hasProblem) {
		// Starts true so a request that throws counts as a problem. When rows are found it returns
		// the caller's flag unchanged, so a problem already recorded is never cleared, e.g. a body
		// "[{...}]" with hasProblem false gives false, and an empty body read as "null\n" gives
		// true.
		boolean cont = true;
		String result = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The SQL text and its single bound value travel as separate form fields, "Query" and
		// "param".
		params.add(new BasicNameValuePair("Query", query));
		params.add(new BasicNameValuePair("param", id));
		try {
			HttpPost httpPostRequest = new HttpPost(phpUrl
					+ "?checkAttendance=true");
			httpPostRequest.setEntity(new UrlEncodedFormEntity(params));
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 180000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 180000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			// 180000 ms is three minutes for both connect and read; requests built with a plain
			// DefaultHttpClient elsewhere in this class set no timeouts here.
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpPostRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream is = httpEntity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			line = reader.readLine();
			sb.append(line + "\n");
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();

			if (result.equalsIgnoreCase("null")
					|| result.equalsIgnoreCase("null\n")) {
				cont = true;
			} else {
				cont = hasProblem;
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection" + e.toString());
		}
		return cont;
	}

	/**
	 * Trims and then tests every character with Character.isDigit, so "12\n" is true, "-3" and
	 * "1.5" are false, and an empty or blank string is true because no character fails. A null
	 * value throws.
	 */
	public static Boolean checkNumeric(String value) {
		Boolean isNumeric = true;
		value = value.trim();
		char[] chararray = value.toCharArray();
		for (char chars : chararray) {
			if (!Character.isDigit(chars)) {
				isNumeric = false;
			}
		}
		return isNumeric;
	}

	/**
	 * Changes the caller's list: earlier query and param pairs are removed (name compared
	 * case-insensitively), the new ones are added, and the list is posted to updateQuery. The
	 * reply is read and discarded, and failures are swallowed, so the caller can't tell whether
	 * the cancel took effect.
	 */
	public static void updateQuery(ArrayList<BasicNameValuePair> params,
			String query, String id) {
		ArrayList<BasicNameValuePair> paramsTemp = new ArrayList<BasicNameValuePair>();
		paramsTemp.addAll(params);
		// Loops over a copy because removing from params while iterating it directly would throw
		// ConcurrentModificationException.
		for (BasicNameValuePair v : paramsTemp) {
			if (v.getName().equalsIgnoreCase("query") || v.getName().equalsIgnoreCase("param")) {
				params.remove(v);
			}
		}
		params.add(new BasicNameValuePair("query", query));
		params.add(new BasicNameValuePair("param", id));
		HttpPost httpPostRequest = new HttpPost(phpUrl + "?updateQuery=true");
		try {
			httpPostRequest.setEntity(new UrlEncodedFormEntity(params));
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 180000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 180000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpPostRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream is = httpEntity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			line = reader.readLine();
			sb.append(line + "\n");
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();

		} catch (Exception e) {

		}
	}

	/**
	 * For each non-blank class in the comma list it posts params to getTotalHours, parses the
	 * reply as a JSON array of objects with name and hours, and builds text such as "\n\nTotal
	 * Hours Taken So Far :\n\nClass - A : 4\n". It returns null when className is null or no
	 * request succeeded.
	 */
	public static String getHourseForClass(String className,
			ArrayList<BasicNameValuePair> params,
			String subName) {
		String total = null;
		remarksForWorkDiary = null;
		if (className != null) {
			boolean isDisplaySubject = true;
			String[] splittedClasses = className.split(",");

			for (int i = 0; i < splittedClasses.length; i++) {
				if (splittedClasses[i] != null
						&& !splittedClasses[i].trim().isEmpty()) {
					String result = "";
					InputStream is = null;
					// Added to the shared list, so pairs accumulate: for "A,B" the second request
					// carries hourseClass A and hourseClass B.
					params.add(new BasicNameValuePair("hourseClass",
							splittedClasses[i]));
					try {
						HttpPost httpPostRequest = new HttpPost(phpUrl
								+ "?getTotalHours=true");
						httpPostRequest.setEntity(new UrlEncodedFormEntity(
								params));
						HttpParams httpParameters = new BasicHttpParams();

						// Set the timeout in milliseconds until a connection is established.
						int timeoutConnection = 180000;
						HttpConnectionParams.setConnectionTimeout(
								httpParameters, timeoutConnection);
						// Set the default socket timeout (SO_TIMEOUT)
						// in milliseconds which is the timeout for
						// waiting for data.
						int timeoutSocket = 180000;
						HttpConnectionParams
								.setSoTimeout(httpParameters, timeoutSocket);

						DefaultHttpClient httpClient = new DefaultHttpClient(
								httpParameters);
						HttpResponse httpResponse = httpClient
								.execute(httpPostRequest);
						HttpEntity httpEntity = httpResponse.getEntity();
						is = httpEntity.getContent();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(is, "iso-8859-1"), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						line = reader.readLine();
						sb.append(line + "\n");
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						is.close();
						result = sb.toString();
						// The heading is added once, after the first reply that is read without an
						// exception.
						if (total == null) {
							total = "\n\nTotal Hours Taken So Far :\n\n";
						}
					} catch (Exception e) {
						Log.e("log_tag",
								"Error in http connection" + e.toString());
					}
					// The subject line is written once, before the first class's figures.
					if (subName != null && isDisplaySubject == true) {
						total = total + "Subject - " + subName + "\n";
						isDisplaySubject = false;
					}
					try {
						JSONArray jArr = null;
						try {
							// A failed request leaves result as "", which is not valid JSON, so
							// that class is skipped and the loop moves to the next one.
							jArr = new JSONArray(result);
						} catch (JSONException e1) {
							continue;
						}
						for (int j = 0; j < jArr.length(); j++) {
							try {
								JSONObject json_data = jArr.getJSONObject(j);
								total = total + "Class - "
										+ json_data.getString("name") + " : "
										+ json_data.getString("hours") + "\n";
							} catch (JSONException e1) {
								// A malformed element stops reading the rest of that class's
								// array, but lines already appended stay.
								break;
							}
						}
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return total;
	}

	/**
	 * Builds every filter into the URL's query string and posts it with no body; activityId and
	 * batchId are added only when non-empty. Returns the whole reply with "\n" after each line,
	 * and stores it in phpResult. Any failure is rethrown, which sends updateAttendanceDetails
	 * into its catch block.
	 */
	public static String checkDuplicateForAutomatic(String className,
			String periodId, String subId, String attDate, String activityId,
			String batchId, String attTypeId, String isOpt) throws Exception {
		String URL;
		try {
			URL = phpUrl + "?getDuplicate=true&classId=" + className
					+ "&periodId=" + periodId + "&attDate=" + attDate
					+ "&subId=" + subId + "&attTypeId=" + attTypeId + "&isOpt="
					+ isOpt;
			if (activityId != null && !activityId.isEmpty()) {
				URL = URL + "&activityId=" + activityId;
			}
			if (batchId != null && !batchId.isEmpty()) {
				URL = URL + "&batchId=" + batchId;
			}

			HttpPost httpPostRequest = new HttpPost(URL);
			phpResult = null;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			InputStream is = null;
			String result = null;

			HttpResponse httpResponse = httpClient.execute(httpPostRequest);

			HttpEntity httpEntity = httpResponse.getEntity();

			is = httpEntity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);

			StringBuilder sb = new StringBuilder();
			String line = null;
			line = reader.readLine();
			result = null;
			sb.append(line + "\n");
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
			phpResult = result;
		} catch (Exception e) {
			throw e;
		}
		return phpResult;
	}

	/**
	 * Derives isOpt from optFlags of the form "a__b": "1" when either part is "1", e.g. "0__1"
	 * gives "1", "0__0" gives "0", and null gives "0". A value without "__" has only one part, so
	 * "1" still gives "1" but "0" reaches the missing second part and throws. The request
	 * otherwise matches the automatic check, with three-minute timeouts.
	 */
	public static String checkDuplicateForMaunual(String className,
			String periodId, String subId, String attDate, String activityId,
			String batchId, String attTypeId, String optFlags) throws Exception {
		// This starting value is overwritten on every path below.
		String isOpt = "1";
		if (optFlags != null) {
			String[] isOptArray = optFlags.split("__");
			if (isOptArray[0].equalsIgnoreCase("1")
					|| isOptArray[1].equalsIgnoreCase("1")) {
				isOpt = "1";
			} else {
				isOpt = "0";
			}
		} else {
			isOpt = "0";
		}
		String URL;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("classId", className));
		params.add(new BasicNameValuePair("periodId", periodId));
		params.add(new BasicNameValuePair("attDate", attDate));
		params.add(new BasicNameValuePair("subId", subId));
		params.add(new BasicNameValuePair("activityId", activityId));
		params.add(new BasicNameValuePair("batchId", batchId));
		params.add(new BasicNameValuePair("attTypeId", attTypeId));
		params.add(new BasicNameValuePair("isOpt", isOpt));
		try {
			URL = phpUrl + "?getDuplicate=true&classId=" + className
					+ "&periodId=" + periodId + "&attDate=" + attDate
					+ "&subId=" + subId + "&attTypeId=" + attTypeId + "&isOpt="
					+ isOpt;
			if (activityId != null && !activityId.isEmpty()) {
				URL = URL + "&activityId=" + activityId;
			}
			if (batchId != null && !batchId.isEmpty()) {
				URL = URL + "&batchId=" + batchId;
			}

			HttpPost httpPostRequest = new HttpPost(URL);
			phpResult = null;
			DefaultHttpClient httpClient = null;
			InputStream is = null;
			String result = null;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 180000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 180000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				httpClient = new DefaultHttpClient(httpParameters);

				HttpResponse httpResponse = httpClient.execute(httpPostRequest);
				HttpEntity httpEntity = httpResponse.getEntity();

				is = httpEntity.getContent();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);

				StringBuilder sb = new StringBuilder();
				String line = null;
				line = reader.readLine();
				result = null;
				sb.append(line + "\n");
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();
				phpResult = result;
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		return phpResult;
	}

	/**
	 * Same loop as synchroniseWithServer over the open elective queue, whose columns differ:
	 * remarks is read from column 14, and columns 11 to 13 are not read. The diary step runs for
	 * every accepted row, with no check against workDairyMap.
	 */
	public static boolean synchroniseOEWithServer(Context context) {
		boolean hadConnectionProblem = true;
		Cursor rs = null;
		SQLiteHelper db;
		try {
			db = SQLiteHelper.getInstance(context);
			rs = db.getAllOERecords();
			rs.moveToFirst();
			String hours, dateAndTime, attDate, startTime, endTime, remarks;

			int id = 0;
			String subId = null;
			while (rs.isAfterLast() == false) {
				id = Integer.parseInt(rs.getString(0));
				subId = rs.getString(1);
				attDate = rs.getString(2);
				hours = rs.getString(3);
				dateAndTime = rs.getString(4);
				String attTypeId = rs.getString(5);
				String userId = rs.getString(6);
				String version = rs.getString(7);
				String student = rs.getString(8);
				startTime = rs.getString(9);
				endTime = rs.getString(10);
				remarks = rs.getString(14);

				hadConnectionProblem = (updateOEAttendanceDetails(id, subId,
						attDate, hours, dateAndTime, attTypeId, userId,
						version, student, startTime, endTime));

				if (!hadConnectionProblem) {
					updateWorkDairyFromOE(id, subId, attDate, hours, dateAndTime,
							attTypeId, userId, version, student, startTime,
							endTime, remarks);
				}

				rs.moveToNext();
			}
			rs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hadConnectionProblem;
	}

	/**
	 * Uploads one open elective row: duplicate check, post to updateOpenElectiveAttendance, id
	 * check, then instructor and student child checks on the certificate_attendance tables. A
	 * duplicate returns true and is still deleted locally; a failed check cancels the server
	 * record and keeps the local row.
	 */
	private static boolean updateOEAttendanceDetails(int id, final String subId,
			final String attDate, String hours, String dateAndTime,
			String attTypeId, final String userId, String version,
			final String student, final String startTime, final String endTime) {
		boolean hasProblem = true;
		String result = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("subId", subId));
		params.add(new BasicNameValuePair("attDate", attDate));
		params.add(new BasicNameValuePair("hoursheld", hours));
		params.add(new BasicNameValuePair("dateandtime", dateAndTime));
		params.add(new BasicNameValuePair("attTypeId", attTypeId));
		params.add(new BasicNameValuePair("userId", userId));
		// Sends the running app's version name instead of the row's stored version.
		params.add(new BasicNameValuePair("version",
				Constants.versionName));
		params.add(new BasicNameValuePair("studentArray", student));
		params.add(new BasicNameValuePair("startTime", startTime));
		params.add(new BasicNameValuePair("endTime", endTime));
		HttpPost httpPostRequest = null;
		InputStream is = null;
		DefaultHttpClient httpClient;
		try {

			String existingAttCode;
			hasProblem = false;
			existingAttCode = checkDuplicateEntryForOpenElectiveAttendance(
					subId, attDate, attTypeId);

			if (existingAttCode != null
					&& existingAttCode.length() != 0 && !existingAttCode
							.equalsIgnoreCase("null\n")) {
				hasProblem = true;
			} else {

				String URL = phpUrl + "?updateOpenElectiveAttendance=true";
				httpPostRequest = new HttpPost(URL);
				httpPostRequest.setEntity(new UrlEncodedFormEntity(params));
				phpResult = null;

				httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpPostRequest);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "iso-8859-1"), 8);
				result = reader.readLine();
				is.close();
				result = "" + result;
				phpResult = result;

				// Unlike the regular upload, both child checks below always run. A problem flagged
				// here survives them, because checkAttendance returns either true or the flag it
				// was given.
				if (phpResult.equalsIgnoreCase("null")
						|| phpResult.equalsIgnoreCase("null\n")
						|| (phpResult != null && !checkNumeric(phpResult))) {
					hasProblem = true;
				}

				params.add(new BasicNameValuePair("attId", phpResult));
				hasProblem = checkAttendance(
						"select id from certificate_attendance_instructor where cert_attendance_id=?", phpResult, hasProblem);
				hasProblem = checkAttendance(
						"select id from certificate_attendance_student where cert_attendance_id=?", phpResult, hasProblem);
				if (hasProblem) {
					updateQuery(
							params,
							"update certificate_attendance SET is_canceled = 1 WHERE id = ?", phpResult);
					return hasProblem;
				}
			}

			// Reached on success and on a duplicate, so both remove the queued row.
			SQLiteHelper db = SQLiteHelper.getInstance(null);
			db.deleteOERow(id);
		} catch (Exception e) {
			// The flag was set to false before the try, so a failure after the duplicate check
			// depends on these lookups, which use whatever phpResult holds at that moment;
			// cancellation needs a numeric phpResult.
			hasProblem = checkAttendance(
					"select id from certificate_attendance_instructor where cert_attendance_id=?", phpResult, hasProblem);
			hasProblem = checkAttendance(
					"select id from certificate_attendance_student where cert_attendance_id=?", phpResult, hasProblem);
			if (hasProblem) {
				if (phpResult != null && checkNumeric(phpResult))
					updateQuery(
							params,
							"update certificate_attendance SET is_canceled = 1 WHERE id = ?", phpResult);
			}
			Log.e("log_tag", "Error in http connection" + e.toString());
		}
		return hasProblem;
	}

	/**
	 * Writes one diary entry for a single userId. It follows the same four-step chain as
	 * updateWorkDairy, but inside one try, so the first failed request stops the chain and is only
	 * printed. The interdisciplinary pass calls it too. id, subId, attTypeId, version and student
	 * are accepted but not sent.
	 */
	private static void updateWorkDairyFromOE(final int id, final String subId,
			final String attDate, String hours, final String dateAndTime,
			final String attTypeId, final String userId,
			final String version, final String student,
			final String startTime, final String endTime, final String remarks) {
		try {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("attDate", attDate));

			HttpPost httpPostRequest = new HttpPost(phpUrl
					+ "?getYearForWorkDiary=true");
			academicYear = null;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			InputStream is = null;
			String result = null;
			httpPostRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpResponse = httpClient.execute(httpPostRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"iso-8859-1"), 8);
			result = reader.readLine();
			is.close();
			result = "" + result;
			academicYear = result;

			httpPostRequest = new HttpPost(phpUrl + "?getWorkActivityId=true");

			workDiaryActivityId = null;
			httpClient = new DefaultHttpClient();
			httpResponse = httpClient.execute(httpPostRequest);
			httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

			reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),
					8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			line = reader.readLine();
			result = null;
			sb.append(line + "\n");
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
			workDiaryActivityId = result;
			if (workDiaryActivityId != null && !workDiaryActivityId.isEmpty()) {
				nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("attDate", attDate));
				nameValuePairs.add(new BasicNameValuePair("userId", userId));
				nameValuePairs
						.add(new BasicNameValuePair("academicYear", academicYear));
				httpPostRequest = new HttpPost(phpUrl
						+ "?getEmployeeWorkDiary=true");
				httpPostRequest.setEntity(new UrlEncodedFormEntity(
						nameValuePairs));
				is = null;
				result = null;
				empWorkId = null;
				httpClient = new DefaultHttpClient();
				httpResponse = httpClient.execute(httpPostRequest);
				httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
				reader = new BufferedReader(new InputStreamReader(is,
						"iso-8859-1"), 8);
				result = reader.readLine();
				is.close();
				result = result == null ? "" : result;
				empWorkId = result;
				if (empWorkId != null && !empWorkId.isEmpty()) {
					nameValuePairs = new ArrayList<BasicNameValuePair>();

					// hours is split on "." and the fraction is used as minutes text without
					// conversion, e.g. "1.30" gives "01:30:00" and "1.5" gives "01:5:00". A value
					// without "." throws, and the catch ends the diary for this row.
					String[] hoursFlag = hours.split("\\.");
					String newTotalHours;
					if (Integer.parseInt(hoursFlag[0]) < 10) {
						newTotalHours = "0" + hoursFlag[0] + ":" + hoursFlag[1]
								+ ":00";
					} else {
						newTotalHours = hoursFlag[0] + ":" + hoursFlag[1] + ":00";
					}

					nameValuePairs.add(new BasicNameValuePair("attDate", attDate));
					nameValuePairs.add(new BasicNameValuePair("userId", userId));
					nameValuePairs.add(new BasicNameValuePair("academicYear",
							academicYear));
					nameValuePairs
							.add(new BasicNameValuePair("startTime", startTime));
					nameValuePairs.add(new BasicNameValuePair("endTime", endTime));
					nameValuePairs.add(new BasicNameValuePair(
							"workDiaryActivityId", workDiaryActivityId));
					nameValuePairs.add(new BasicNameValuePair("totalHours",
							newTotalHours));
					nameValuePairs.add(new BasicNameValuePair("empWorkId",
							empWorkId));
					nameValuePairs.add(new BasicNameValuePair("dateandtime",
							dateAndTime));
					nameValuePairs.add(new BasicNameValuePair("remarks", remarks));

					httpPostRequest = new HttpPost(phpUrl
							+ "?saveEmpWorkDiaryDetails=true");
					httpPostRequest.setEntity(new UrlEncodedFormEntity(
							nameValuePairs));
					is = null;
					result = null;
					phpResult = null;
					httpClient = new DefaultHttpClient();
					httpResponse = httpClient.execute(httpPostRequest);
					httpEntity = httpResponse.getEntity();
					is = httpEntity.getContent();
					reader = new BufferedReader(new InputStreamReader(is,
							"iso-8859-1"), 8);
					result = reader.readLine();
					is.close();
					result = "" + result;
					phpResult = result;

				} else {
					nameValuePairs = new ArrayList<BasicNameValuePair>();

					String[] hoursFlag = hours.split("\\.");
					String newTotalHours;
					if (Integer.parseInt(hoursFlag[0]) < 10) {
						newTotalHours = "0" + hoursFlag[0] + ":" + hoursFlag[1]
								+ ":00";
					} else {
						newTotalHours = hoursFlag[0] + ":" + hoursFlag[1] + ":00";
					}

					nameValuePairs.add(new BasicNameValuePair("attDate", attDate));
					nameValuePairs.add(new BasicNameValuePair("userId", userId));
					nameValuePairs.add(new BasicNameValuePair("academicYear",
							academicYear));
					nameValuePairs
							.add(new BasicNameValuePair("startTime", startTime));
					nameValuePairs.add(new BasicNameValuePair("endTime", endTime));
					nameValuePairs.add(new BasicNameValuePair(
							"workDiaryActivityId", workDiaryActivityId));
					nameValuePairs.add(new BasicNameValuePair("totalHours",
							newTotalHours));
					nameValuePairs.add(new BasicNameValuePair("empWorkId",
							empWorkId));
					nameValuePairs.add(new BasicNameValuePair("dateandtime",
							dateAndTime));
					nameValuePairs.add(new BasicNameValuePair("remarks", remarks));

					httpPostRequest = new HttpPost(phpUrl
							+ "?saveEmpWorkDiary=true");
					httpPostRequest.setEntity(new UrlEncodedFormEntity(
							nameValuePairs));
					is = null;
					result = null;
					phpResult = null;
					httpClient = new DefaultHttpClient();
					httpResponse = httpClient.execute(httpPostRequest);
					httpEntity = httpResponse.getEntity();
					is = httpEntity.getContent();
					reader = new BufferedReader(new InputStreamReader(is,
							"iso-8859-1"), 8);
					result = reader.readLine();
					is.close();
					result = "" + result;
					phpResult = result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts date, subject and type to getDuplicateForOpenElectiveAttendance and returns the whole
	 * body with "\n" after each line. A failed request returns null, which the caller treats the
	 * same as no duplicate and goes on to post the record.
	 */
	protected static String checkDuplicateEntryForOpenElectiveAttendance(
			String subId, String attDate, String attTypeId) {
		String val;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("attDate", attDate));
		params.add(new BasicNameValuePair("subId", subId));
		params.add(new BasicNameValuePair("attTypeId", attTypeId));
		val = null;
		try {
			String URL = phpUrl + "?getDuplicateForOpenElectiveAttendance=true";
			HttpPost httpPostRequest = new HttpPost(URL);
			httpPostRequest.setEntity(new UrlEncodedFormEntity(params));
			phpResult = null;
			DefaultHttpClient httpClient = null;
			InputStream is = null;
			String result = null;
			try {
				httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpPostRequest);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "iso-8859-1"), 8);

				StringBuilder sb = new StringBuilder();
				String line = null;
				line = reader.readLine();
				result = null;
				sb.append(line + "\n");
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();
				phpResult = result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			val = phpResult;
		} catch (Exception e) {
		}
		return val;
	}

	/**
	 * Same loop as synchroniseOEWithServer over the interdisciplinary queue, adding scheduleId
	 * from column 15, and it reuses the open elective diary routine for accepted rows.
	 */
	public static boolean synchroniseIntrWithServer(Context context) {
		boolean hadConnectionProblem = true;
		Cursor rs = null;
		SQLiteHelper db;
		try {
			db = SQLiteHelper.getInstance(context);
			rs = db.getAllIntrRecords();
			rs.moveToFirst();
			String hours, dateAndTime, attDate, startTime, endTime, remarks;

			int id = 0;
			String subId = null;
			while (rs.isAfterLast() == false) {
				id = Integer.parseInt(rs.getString(0));
				subId = rs.getString(1);
				attDate = rs.getString(2);
				hours = rs.getString(3);
				dateAndTime = rs.getString(4);
				String attTypeId = rs.getString(5);
				String userId = rs.getString(6);
				String version = rs.getString(7);
				String student = rs.getString(8);
				startTime = rs.getString(9);
				endTime = rs.getString(10);
				remarks = rs.getString(14);
				String scheduleId = rs.getString(15);

				hadConnectionProblem = (updateIntrAttendanceDetails(id, subId,
						attDate, hours, dateAndTime, attTypeId, userId,
						version, student, startTime, endTime, scheduleId));

				if (!hadConnectionProblem) {
					updateWorkDairyFromOE(id, subId, attDate, hours, dateAndTime,
							attTypeId, userId, version, student, startTime,
							endTime, remarks);
				}

				rs.moveToNext();
			}
			rs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hadConnectionProblem;
	}

	/**
	 * Mirrors updateOEAttendanceDetails for interdisciplinary rows, adding scheduleId to the post
	 * and using the intr_attendance tables for the checks and the cancel. A duplicate is deleted
	 * locally and returns true.
	 */
	private static boolean updateIntrAttendanceDetails(int id, String subId,
			String attDate, String hours, String dateAndTime, String attTypeId,
			String userId, String version, String student,
			String startTime, String endTime, String scheduleIdSource) {
		boolean hasProblem = true;
		String result = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("subId", subId));
		params.add(new BasicNameValuePair("attDate", attDate));
		params.add(new BasicNameValuePair("hoursheld", hours));
		params.add(new BasicNameValuePair("dateandtime", dateAndTime));
		params.add(new BasicNameValuePair("attTypeId", attTypeId));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("version",
				Constants.versionName));
		params.add(new BasicNameValuePair("studentArray", student));
		params.add(new BasicNameValuePair("scheduleId", scheduleIdSource));
		params.add(new BasicNameValuePair("startTime", startTime));
		params.add(new BasicNameValuePair("endTime", endTime));
		HttpPost httpPostRequest = null;
		InputStream is = null;
		DefaultHttpClient httpClient;
		try {

			String existingAttCode;
			hasProblem = false;
			// The duplicate lookup is delegated to an InterDescStudentsList instance; onReceive
			// prepares a Looper on this thread before the pass runs, which creating it needs.
			InterDescStudentsList obj = new InterDescStudentsList();
			existingAttCode = obj
					.checkDuplicateEntryForIntrDescAttendance(subId, attDate,
							scheduleIdSource);

			if (existingAttCode != null
					&& existingAttCode.length() != 0 && !existingAttCode
							.equalsIgnoreCase("null\n")) {
				hasProblem = true;
			} else {

				String URL = phpUrl + "?updateIntrDescAttendance=true";
				httpPostRequest = new HttpPost(URL);
				httpPostRequest.setEntity(new UrlEncodedFormEntity(params));
				phpResult = null;

				httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpPostRequest);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "iso-8859-1"), 8);
				result = reader.readLine();
				is.close();
				result = "" + result;
				phpResult = result;

				if (phpResult.equalsIgnoreCase("null")
						|| phpResult.equalsIgnoreCase("null\n")
						|| (phpResult != null && !checkNumeric(phpResult))) {
					hasProblem = true;
				}

				params.add(new BasicNameValuePair("attId", phpResult));
				hasProblem = checkAttendance(
						"select id from intr_attendance_instructor where intr_attendance_id=?", phpResult, hasProblem);
				hasProblem = checkAttendance(
						"select id from intr_attendance_student where intr_attendance_id=?", phpResult, hasProblem);
				if (hasProblem) {
					updateQuery(
							params,
							"update intr_attendance SET is_canceled = 1 WHERE id = ?", phpResult);
					return hasProblem;
				}
			}

			SQLiteHelper db = SQLiteHelper.getInstance(null);
			db.deleteIntrRow(id);
		} catch (Exception e) {
			hasProblem = checkAttendance(
					"select id from intr_attendance_instructor where intr_attendance_id=?", phpResult, hasProblem);
			hasProblem = checkAttendance(
					"select id from intr_attendance_student where intr_attendance_id=?", phpResult, hasProblem);
			if (hasProblem) {
				if (phpResult != null && checkNumeric(phpResult))
					updateQuery(
							params,
							"update intr_attendance SET is_canceled = 1 WHERE id = ?", phpResult);
			}
			Log.e("log_tag", "Error in http connection" + e.toString());
		}
		return hasProblem;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		// the requests block, so they run off the main thread while the broadcast waits for them
		final PendingResult pendingResult = goAsync();
		new Thread() {
			public void run() {
				Looper.prepare(); // the interdisciplinary sync makes an InterDescStudentsList, whose handler needs one
				// The passes run in this fixed order and their return values are ignored; finish
				// is called only after all three have returned, which keeps the broadcast pending
				// until then.
				SyncWithServerHelper.synchroniseWithServer(context);
				SyncWithServerHelper.synchroniseOEWithServer(context);
				SyncWithServerHelper.synchroniseIntrWithServer(context);
				pendingResult.finish();
			}
		}.start();
	}

}
