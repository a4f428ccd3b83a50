/*
 * Starts a new thread whose run body does nothing.
 */
package com.zennovel.util;

/**
 * 线程处理类
 *
 */
public class ThreadUtil {
	public static void startNewThread(){
		new Thread(){
			public void run(){
				
				
			}
		}.start();
	}

}
