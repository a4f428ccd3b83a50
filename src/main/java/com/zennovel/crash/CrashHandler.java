/*
 * Installs itself once as the process-wide uncaught exception handler, remembering the one it
 * replaced. A crash writes a text report with the time, app version, device and stack trace into
 * the log directory, then is handed on. sendPreviousReportsToServer runs on a background thread
 * and posts each stored report. A report is deleted only when the server confirms it, so unsent
 * reports wait for the next start.
 */
package com.zennovel.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.zennovel.util.FileHelper;
import com.zennovel.util.LogFile;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Writes a report file for every uncaught exception, then hands the crash on to the handler it
 * replaced. Reports left by earlier runs are sent on the next start and deleted once taken.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Endpoint the reports are posted to, as one form field.
	 */
	private static final String CRASHREPORT_URL = "https://backend.service.example:8119/yunwu/rest/crash/report.json";
	/**
	 * Marks report files, so that other files in the log directory are left alone.
	 */
	private static final String REPORT_PREFIX = "crash-";
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Context mContext;
	/**
	 * Stays null when no handler was installed before init; the crash is then not passed on.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own successor.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// The file name is the prefix plus the current millisecond count and .txt, giving one
			// file per crash.
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			PrintWriter out = new PrintWriter(FileHelper.getLogPath() + REPORT_PREFIX
					+ System.currentTimeMillis() + ".txt", "UTF-8");
			out.println("time: " + new Date());
			out.println("version: " + info.versionName + " (" + info.versionCode + ")");
			out.println("device: " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			out.println("thread: " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			// A failure while writing the report is logged, and the crash still goes on.
			LogFile.SaveExceptionLog(e);
		}
		// Passing the crash on lets the replaced handler finish it as it would have without this
		// one.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	public void sendPreviousReportsToServer() {
		new Thread() {
			@Override
			public void run() {
				// listFiles gives null when the directory is missing or unreadable; then nothing
				// is sent.
				File[] files = new File(FileHelper.getLogPath()).listFiles();
				if (files == null) {
					return;
				}
				// One client serves every post in this run.
				DefaultHttpClient client = new DefaultHttpClient();
				for (File file : files) {
					// A report that fails to send stays on disk for the next start.
					if (file.getName().startsWith(REPORT_PREFIX) && send(client, file)) {
						file.delete();
					}
				}
			}
		}.start();
	}

	/** Posts one report; true when the server answered code 0. */
	private boolean send(DefaultHttpClient client, File file) {
		try {
			// The whole file is read into one array sized by its length; readFully throws if fewer
			// bytes arrive.
			byte[] report = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(report);
			} finally {
				in.close();
			}
			HttpPost post = new HttpPost(CRASHREPORT_URL);
			post.setEntity(new UrlEncodedFormEntity(Collections.singletonList(
					new BasicNameValuePair("report", new String(report, HTTP.UTF_8))), HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			String body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			// Calling toString on the code accepts a numeric 0 as well as the string "0"; any
			// other status or code counts as not taken.
			return response.getStatusLine().getStatusCode() == 200
					&& new JSONObject(body).get("code").toString().equals("0");
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
			return false;
		}
	}
}
