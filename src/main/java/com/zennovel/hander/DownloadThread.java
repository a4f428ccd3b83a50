/*
 * Runs on its own thread and streams a file from a URL into the app's data directory. It sends no
 * messages; it only writes into the shared NotifyHandler: the total length once, the running byte
 * count after each chunk, and the saved path at the end. A failure to connect, to create the file
 * or to copy the data writes -1 as the downloaded length. NotifyThread polls these fields and
 * turns them into notification updates.
 */
package com.zennovel.hander;

import android.content.Context;

import com.zennovel.util.FileHelper;
import com.zennovel.util.LogFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread {
	private NotifyHandler mNotifyHandler;
	private Context mContext;
	private String  url;
	public DownloadThread(Context pContext,NotifyHandler pNotifyHandler,String pUrl) {
		mContext=pContext;
		mNotifyHandler=pNotifyHandler;
		url=pUrl;
	}
	@Override
	public void run() {
		DownFile(url);
	}

	private URLConnection connection = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private int fileLength = 0;
	private int downloadFileLength = 0;

	private void DownFile(String path) {
		try {
			URL url = new URL(path);
			connection = url.openConnection();
			// a stalled server ends the download as failed
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			if (connection.getReadTimeout() == 15) {
				mNotifyHandler.setDownloadFileLength(-1);
				return;
			}
			inputStream = connection.getInputStream();
		} catch (IOException e) {
			LogFile.SaveExceptionLog(e);
			mNotifyHandler.setDownloadFileLength(-1);
			return;
		}
		// The saved name is the text after the last slash, so a path ending in a/b/app.apk is
		// stored as app.apk under FileHelper.getDataPath(). FileOutputStream then overwrites any
		// earlier file with that name.
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		String savePath= FileHelper.getDataPath() + fileName;
		File file = new File(savePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				LogFile.SaveExceptionLog(e);
				mNotifyHandler.setDownloadFileLength(-1);
				return;
			}
		}
		try {
			outputStream = new FileOutputStream(file);
			// getContentLength returns -1 when the server sends no length. In that case
			// NotifyThread never reports progress, only completion.
			fileLength = connection.getContentLength();
			byte[] buffer = new byte[1024];
			int temp = 0;
			mNotifyHandler.setFilelength(fileLength);
			while ((temp = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, temp);
				downloadFileLength += temp;
				mNotifyHandler.setDownloadFileLength(downloadFileLength);
			}
			// Setting the path is the completion signal NotifyThread waits for. It is reached only
			// when the copy loop ends without an exception.
			mNotifyHandler.setLocalFilePath(savePath);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			mNotifyHandler.setDownloadFileLength(-1);
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				// inputStream is non-null here because every earlier failure to open it returns
				// before this try.
				inputStream.close();
			} catch (IOException e) {
				LogFile.SaveExceptionLog(e);
			}
		}

	}

}
