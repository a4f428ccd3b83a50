/*
 * Builds the app's folders under yunwuyu/ on external storage and downloads files into them. Each
 * path getter creates its folder on demand and returns it with a trailing slash, so callers can
 * append a file name. download streams a URL into a file named after its last path segment and
 * reports failure by returning null. sendMsg posts a bare what code to a Handler.
 */
package com.zennovel.util;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * Folders of the app under external storage (yunwuyu/...) and downloads into them.
 */
public class FileHelper {

	/** The folder yunwuyu/name/, created if missing, with a trailing "/". */
	private static String getPath(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "yunwuyu/" + name);
		// The result of mkdirs is ignored; it is false both when the folder already exists and
		// when creation fails, and the path is returned either way.
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/** Downloaded APKs; external, so the installer can read them. */
	public static String getDataPath() {
		return getPath("data");
	}

	public static String getAvatarPath() {
		return getPath("avatar");
	}

	/** Log files and crash reports. */
	public static String getLogPath() {
		return getPath("log");
	}

	/** Downloads a product image; returns its local path or null. */
	public static String downloadImage(String url) {
		return download(url, getPath("image"));
	}

	/** Downloads an avatar; returns its local path or null. */
	public static String downloadAvatar(String url) {
		return download(url, getAvatarPath());
	}

	/**
	 * Saves the URL under its last path segment in dir; a failed download leaves no file.
	 */
	private static String download(String url, String dir) {
		File file = null;
		try {
			// A URL like .../img/a.jpg is saved as dir + "a.jpg"; two URLs with the same last
			// segment write the same file, and the later one overwrites the earlier.
			file = new File(dir + url.substring(url.lastIndexOf('/') + 1));
			URLConnection connection = new URL(url).openConnection();
			// Both limits are 60 s, so a stalled server makes this call fail rather than block the
			// thread forever.
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			InputStream in = connection.getInputStream();
			try {
				// Nested try blocks close the file before the connection stream, and each one
				// closes even when copying throws.
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
			// A failure partway through leaves a partial file, which is deleted here; file is
			// still null only when building its name threw first.
			if (file != null) {
				file.delete();
			}
			return null;
		}
	}

	public static void sendMsg(int what, Handler handler) {
		// obtainMessage takes a message from the handler's pool, and the message is queued on the
		// handler's thread.
		handler.sendMessage(handler.obtainMessage(what));
	}
}
