/*
 * Receives Smack connection-lifecycle callbacks and only records each event as a fixed marker
 * line, on standard output and in the XMPP log file, without changing any connection state.
 * PregnantService.connect attaches it after a successful connect, and disconnect removes it.
 */
package com.zennovel.service;

import android.content.Context;

import com.zennovel.util.LogFile;

import org.jivesoftware.smack.ConnectionListener;

class ConnListener implements ConnectionListener {
	
	private Context context;
	
	ConnListener(Context context) {
		this.context=context;
	}

	/**
	 * 重新连接成功
	 */
	@Override
	public void reconnectionSuccessful() {
		System.out.println("reconnectionSuccessful------------------------");
		LogFile.SaveXmppLog("reconnectionSuccessful------------------------");
	}

	/**
	 * 重新连接失败
	 */
	@Override
	public void reconnectionFailed(Exception e) {
		System.out.println("reconnectionFailed------------------------");
		LogFile.SaveXmppLog("reconnectionFailed------------------------");
		
	}

	/**
	 * 连接正在重新连接
	 */
	@Override
	public void reconnectingIn(int seconds) {
		System.out.println("reconnectingIn------------------------");
		LogFile.SaveXmppLog("reconnectingIn------------------------");
		
	}

	/**
	 * 连接关闭（错误）
	 */
	@Override
	public void connectionClosedOnError(Exception e) {
		// Called when the connection closes because of an error, while connectionClosed below
		// covers a normal close; the exception itself is not written to either log.
		System.out.println("connectionClosedOnError------------------------");
		LogFile.SaveXmppLog("connectionClosedOnError------------------------");
	}


	/**
	 * 连接关闭
	 */
	@Override
	public void connectionClosed() {
		System.out.println("connectionClosed------------------------");
		LogFile.SaveXmppLog("connectionClosed------------------------");
	}

}
