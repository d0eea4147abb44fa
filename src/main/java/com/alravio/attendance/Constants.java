/*
 * Holds shared static strings: the server endpoint and a version label.
 */
package com.alravio.attendance;

public class Constants {

     public static String phpUrl = "https://attendance.example/app/LoginServlet";
    public static String versionName="Android Attendance Version";

}
