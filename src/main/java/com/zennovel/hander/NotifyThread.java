/*
 * Polls the handler's download state once a second and sends it matching codes. -1 sends failure
 * and stops, and a zero count sends the start code. A set path sends completion and stops;
 * otherwise progress is sent while the count is below the total. It runs alongside DownloadThread,
 * which shares the same handler.
 */
package com.zennovel.hander;

import android.content.Context;

import com.zennovel.util.FileHelper;

public class NotifyThread extends Thread {
	private NotifyHandler mNotifyHandler;
	private Context mContext;

	public NotifyThread(Context pContext, NotifyHandler pNotifyHandler) {
		mContext = pContext;
		mNotifyHandler = pNotifyHandler;
	}

	@Override
	public void run() {
		while (true)
			try {
				if (mNotifyHandler.getDownloadFileLength() != -1) {

					if (mNotifyHandler.getDownloadFileLength() == 0)
						FileHelper.sendMsg(0, mNotifyHandler);
					else if (mNotifyHandler.getLocalFilePath() != null) {
						// 发送完成安装提示: the path is set once the whole file is written, with or
						// without a length from the server
						FileHelper.sendMsg(2, mNotifyHandler);
						break;
					} else if (mNotifyHandler.getDownloadFileLength() < mNotifyHandler
							.getFilelength())
						FileHelper.sendMsg(1, mNotifyHandler);
					Thread.sleep(1000);
				} else {
					FileHelper.sendMsg(-1, mNotifyHandler);
					break;
				}
			} catch (Exception e) {
				// Exceptions, including an interrupted sleep, are printed and polling goes on.
				e.printStackTrace();
			}
	}

}
