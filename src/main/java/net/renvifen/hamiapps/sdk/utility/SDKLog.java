/*
 * Thin wrappers over android.util.Log that append the calling thread's id to each tag, so
 * "MiscUtility" logged from thread 1 appears as "MiscUtility(1)". Each level method can also
 * append a timestamped line to a text file on external storage, but DO_LOGGING_FILE is a false
 * constant, so that branch never runs and only the system log is written.
 */
package net.renvifen.hamiapps.sdk.utility;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SDKLog {
	/**
	 * Compile-time switch for the file copy of each message.
	 */
	private static final boolean DO_LOGGING_FILE = false;
	/**
	 * Timestamp pattern for file lines: date, time with milliseconds, then the zone offset.
	 */
	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss:SSS Z";
	private static final String LOG_FILE_NAME = "SDKLog.txt";
	/**
	 * Platform line separator, so each appended entry ends its own line.
	 */
	private static final String NEW_LINE = System.getProperty("line.separator");
	
	/**
	 * Private constructor: only the static methods are used.
	 */
	private SDKLog() {

	}

	public static void d(String tag, String msg) {
		// The thread id lets interleaved messages from different threads be told apart.
		tag = tag + "(" + String.valueOf(getThreadId()) + ")";
		Log.d(tag, msg);
		
		if (DO_LOGGING_FILE) {
			writeDataToSDCard(LOG_FILE_NAME, 
					getTimeString() + ", " + 
					"Debug, " + 
					tag + ":" + 
					msg + NEW_LINE);
		}
	}

	public static void e(String tag, String msg) {
		tag = tag + "(" + String.valueOf(getThreadId()) + ")";
		Log.e(tag, msg);
		
		if (DO_LOGGING_FILE) {
			writeDataToSDCard(LOG_FILE_NAME, 
					getTimeString() + ", " + 
					"Error, " + 
					tag + ":" + 
					msg + NEW_LINE);
		}
	}
	
	private static long getThreadId() {
		return Thread.currentThread().getId();
	}

	private static String getTimeString() {
	    Date date = new Date(System.currentTimeMillis());
	    // A new formatter per call, so no SimpleDateFormat instance is shared between threads.
	    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	    return sdf.format(date);
	}

	public static void i(String tag, String msg) {
		tag = tag + "(" + String.valueOf(getThreadId()) + ")";
		Log.i(tag, msg);
		
		if (DO_LOGGING_FILE) {
			writeDataToSDCard(LOG_FILE_NAME, 
					getTimeString() + ", " + 
					"Error, " + 
					tag + ":" + 
					msg + NEW_LINE);
		}
	}
	public static void v(String tag, String msg) {
		tag = tag + "(" + String.valueOf(getThreadId()) + ")";
		Log.v(tag, msg);
		
		if (DO_LOGGING_FILE) {
			writeDataToSDCard(LOG_FILE_NAME, 
					getTimeString() + ", " + 
					"Verbose, " + 
					tag + ":" + 
					msg + NEW_LINE);
		}
	}

	public static void w(String tag, String msg) {
		tag = tag + "(" + String.valueOf(getThreadId()) + ")";
		Log.w(tag, msg);
		
		if (DO_LOGGING_FILE) {
			writeDataToSDCard(LOG_FILE_NAME, 
					getTimeString() + ", " + 
					"Error, " + 
					tag + ":" + 
					msg + NEW_LINE);
		}
	}

	public static void writeDataToSDCard(String fileName, String content) {
		try {
			// Writes only when external storage is mounted and its root is writable; otherwise the
			// content is dropped silently.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File root = Environment.getExternalStorageDirectory();
				if (root != null && root.canWrite()) {
					File gpxfile = new File(root, fileName);
					// Second argument true opens the file in append mode, keeping earlier entries.
					FileWriter fileWriter = new FileWriter(gpxfile, true);
					BufferedWriter out = new BufferedWriter(fileWriter);
					try {
						out.write(content);
					} finally {
						// Closing in finally flushes the buffer and releases the file even if
						// write fails; any IOException is then ignored by the outer catch.
						out.close();
					}
				}
			}
		}
		catch (IOException ioe) {

		}
	}
}
