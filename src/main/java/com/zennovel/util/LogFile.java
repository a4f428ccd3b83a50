/*
 * Appends log lines to two files in FileHelper's log folder, one for the app and one for the XMPP
 * connection. The four public calls differ only in the file and in whether they log a message or a
 * throwable, and all go through one synchronized write. Each line is a millisecond timestamp, a
 * space and the text.
 */
package com.zennovel.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped lines to app.log, or to xmpp.log for the push connection, in
 * FileHelper's log folder. Never throws.
 */
public class LogFile {
	private static final String APP_LOG = "app.log";
	private static final String XMPP_LOG = "xmpp.log";
	/**
	 * SimpleDateFormat is not thread-safe; it is only used inside the synchronized write, so one
	 * thread formats at a time.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	public static void SaveLog(String msg) {
		write(APP_LOG, msg, null);
	}

	public static void SaveExceptionLog(Throwable e) {
		write(APP_LOG, null, e);
	}

	public static void SaveXmppLog(String msg) {
		write(XMPP_LOG, msg, null);
	}

	public static void SaveXmppExceptionLog(Throwable e) {
		write(XMPP_LOG, null, e);
	}

	/** Writes msg, or the stack trace of e when e is given. */
	private static synchronized void write(String name, String msg, Throwable e) {
		try {
			if (e != null) {
				StringWriter trace = new StringWriter();
				e.printStackTrace(new PrintWriter(trace));
				// A throwable's full stack trace replaces the message, so one log entry may span
				// many lines with the timestamp only on the first.
				msg = trace.toString();
			}
			File file = new File(FileHelper.getLogPath() + name);
			// true opens the file for appending, so old entries are kept and the file grows
			// without limit.
			Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			try {
				out.write(FORMAT.format(new Date()) + " " + msg + "\n");
			} finally {
				out.close();
			}
		} catch (Exception ignored) {
			// logging must not disturb the caller
		}
	}
}
