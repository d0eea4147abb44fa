/*
 * Signs a teacher in against the server and opens the main screen. onCreate fills the two fields
 * from saved preferences. The first button checks connectivity and that both fields are filled,
 * then runs LoginValidation, which posts the user name and Base64-encoded password and reads a
 * JSON array of ids. The background step writes userId, scheduleId and certCourseId into activity
 * fields and returns a status word. onPostExecute, back on the UI thread, reads those fields,
 * saves the typed credentials and starts MainActivity, or else shows a toast or dialog; the
 * progress dialog shown before the request is dismissed in every outcome.
 */
package com.alravio.attendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.slidingmenu.MainActivity;

import biz.source_code.base64Coder.Base64Coder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherLoginForm extends AppCompatActivity {
	Button bt1,bt2;
	EditText et1,et2;
	TextView head,un,pw,error;
	String phpUrl = Constants.phpUrl;
	String uPass,userName,userId,scheduleId,certCourseId;
	ProgressDialog pd;
	SharedPreferences pref;
	/**
	 * Preference file and keys holding the last successful user name and password, read in
	 * onCreate and written after a successful login.
	 */
	public String PREFS_NAME = "myPref", PREFS_USERNAME = "prefsUsername", PREFS_PASSWORD = "prefsPassword";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.teacherloginform);

        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userName = pref.getString(PREFS_USERNAME, "");
        uPass = pref.getString(PREFS_PASSWORD, "");

        head = (TextView) findViewById(R.id.textView1);
	    un = (TextView) findViewById(R.id.textView2);
	    pw = (TextView) findViewById(R.id.textView3);
	    error = (TextView) findViewById(R.id.textView4);
	    et1 = (EditText) findViewById(R.id.editText1);
	    et2 = (EditText) findViewById(R.id.editText2);
	    bt1 = (Button) findViewById(R.id.button1);
	    bt2 = (Button) findViewById(R.id.button2);

        // The fields start with the last saved credentials, or empty on first run, since both
        // defaults are "".
        et1.setText(userName);
        et2.setText(uPass);
	    // Replaces this thread's StrictMode policy with one that permits every operation, so disk
	    // or network work done on it triggers no StrictMode penalty.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy);
	    
	    bt1.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	if(isInternetOn()){
	            		if(!(et1.getText().toString().isEmpty() || et2.getText().toString().isEmpty()))
		            	{
							new LoginValidation().execute();
		            	}
		            	else
		            	{
		                    Toast.makeText(getApplicationContext(), "Enter Username and Password", Toast.LENGTH_LONG).show();
		                }	            		
	            	}
	            	else
	            		Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
	            }
	    });
	    bt2.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	         // The net effect of the three checks is that both fields end up empty.
	         if(et1.length()>0 && et2.length()>0){
	          et1.setText("");
	          et2.setText("");
	         }
	         if(et1.length()>0)
	          et1.setText("");
	         if(et2.length()>0)
	          et2.setText("");
	        }
	});
	}
	/**
	 * True only when the system reports an active network that is connected; no active network, or
	 * one still connecting, yields false.
	 */
	public final boolean isInternetOn()
	{
	    ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connec.getActiveNetworkInfo();
	    return (networkInfo != null && networkInfo.isConnected()) ? true : false;
	}
	/**
	 * True when every character passes Character.isDigit, which also accepts non-ASCII digits; an
	 * empty string returns true.
	 */
	protected Boolean checkNumeric(String s){
		Boolean IsNum = true;
		for(char c : s.toCharArray())
		{
		    if (!Character.isDigit(c))
		       IsNum =  false;
		}
		return IsNum;
	}
	
	@Override
	public void onBackPressed(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure, You want to exit ?");
		// Finishes this screen and sends a HOME intent in a new task, so the launcher comes to the
		// front.
		builder.setPositiveButton("yes", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	class LoginValidation extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// Not cancelable, so the user cannot dismiss it; onPostExecute dismisses it in every
			// outcome.
			pd = new ProgressDialog(TeacherLoginForm.this);
			pd.setMessage("Loading...");
			pd.setCancelable(false);
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			try{
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userName",et1.getText().toString()));
			// Only the password is Base64-encoded before posting; the user name is sent as typed.
			nameValuePairs.add(new BasicNameValuePair("pwd",Base64Coder.encodeString(et2.getText().toString())));
			String result = "";
			String uRL  =   phpUrl+"?teacherlogin=true";
			Log.i("url: ", uRL);
			HttpParams httpParams = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 180000;
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 180000;
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(uRL);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			Log.i("BufferedReader", reader.toString());
			String line = null;
			// readLine strips line breaks, so the whole body is joined into one string before JSON
			// parsing.
			while ((line = reader.readLine()) != null){
			   result += line;
			}
			Log.i("Response", result);
			JSONArray jArray = new JSONArray(result);
			String version=null;

			// Each element overwrites the fields, so with several elements the last one's values
			// are used; an empty array leaves them as they were before this call. A missing key
			// throws JSONException, which ends as "failed".
			for(int i = 0; i < jArray.length(); i++){
			JSONObject jsonObject = jArray.getJSONObject(i);
			userId = jsonObject.getString("userId");
			scheduleId = jsonObject.getString("scheduleId");
			certCourseId = jsonObject.getString("cert_course_id");
			version = jsonObject.getString("version_no");
			}
			Log.i("userId",userId);
			Log.i("scheduleId",scheduleId);
			Log.i("certCourseId",certCourseId);
			Log.i("latestVersionNo",version);
			return "success";
		
			}
			catch(Exception e){
				// An IOException, such as a timeout or unreachable host, returns "error". Any
				// other exception, such as a reply that is not a JSON array, falls through to
				// "failed".
				Log.e("...", e.toString());
				if (e instanceof IOException)
					return "error";
			}
		return "failed";
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// On "success" the typed credentials are saved with a synchronous commit before
			// MainActivity starts with the ids taken from the reply.
			if(result.equals("success")){
                    userName = et1.getText().toString();
                    uPass = et2.getText().toString();
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(PREFS_USERNAME, userName).putString(PREFS_PASSWORD,uPass).commit();
					Intent moveIntent = new Intent(TeacherLoginForm.this,MainActivity.class);
					moveIntent.putExtra("user_name", et1.getText().toString());
					moveIntent.putExtra("userId", userId);
					moveIntent.putExtra("scheduleId", scheduleId);
					moveIntent.putExtra("certCourseId", certCourseId);
					startActivity(moveIntent);
			} else if(result.equals("failed")){
				Toast.makeText(getApplicationContext(), "Login Failed", Toast.LENGTH_SHORT).show();
			} else {
				// Reached only for "error", that is, an IOException while contacting the server.
				AlertDialog.Builder builder = new AlertDialog.Builder(TeacherLoginForm.this);
				builder.setMessage("Couldn't connect to server");
				builder.setPositiveButton("ok", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}
	}
}
