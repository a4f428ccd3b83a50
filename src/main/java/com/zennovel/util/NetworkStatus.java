/*
 * Maps the active network to an int constant: WIFI for a connected network whose type name is
 * wifi, NET for a connected mobile one, and NETWORK_UNAVAILABLE when there is no manager, no
 * active network, no connected state or another type.
 */
package com.zennovel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {
	public static final int NETWORK_TYPE_WAP = 0;
	public static final int NETWORK_TYPE_NET = 1;
	public static final int NETWORK_TYPE_WIFI = 2;
	public static final int NETWORK_UNAVAILABLE = -1;
	
	/**
	 * 获取网络类型
	 * @param pContext
	 * @return
	 */
	public static int getNetWorkStatus(Context pContext){
		ConnectivityManager lConnectivity=(ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		int netType = NETWORK_UNAVAILABLE;
		if (lConnectivity != null) {
			NetworkInfo info = lConnectivity.getActiveNetworkInfo();
			if (info != null) {
				// The type name is lower-cased first, so WIFI and Wifi both match.
				if (info.getTypeName().toLowerCase().equals("wifi")) {
					if( info.getState() == NetworkInfo.State.CONNECTED){
						netType = NETWORK_TYPE_WIFI;
					}	
				} else if (info.getTypeName().toLowerCase().equals("mobile")) {	
					if( info.getState() == NetworkInfo.State.CONNECTED){
						if (info.getExtraInfo()==null||info.getExtraInfo().indexOf("wap")==-1){
							netType = NetworkStatus.NETWORK_TYPE_NET;
						}else{
							netType = NETWORK_TYPE_NET;
						}
					}
				}
			}
		}
		return netType; 		
	}
}
