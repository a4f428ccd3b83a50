/*
 * Sends a favourite change for one commodity: uid, token, commodity id and status go as text
 * fields. connect answers 0 only for code "0" and -1 otherwise, including no result at all.
 */
package com.zennovel.appinterface;

import android.content.Context;

import com.zennovel.dto.ResultDTO;

import org.apache.http.message.BasicNameValuePair;

/**
 * Favourites (status 1) or un-favourites (status 0) a commodity on the server.
 */
public class CommodityFav extends HttpAppInterface {

	public CommodityFav(Context context,long uid,String token,long commodityId,byte status)
	{
		super(context);
		this.url=COMMODITYFAV_URL;
		this.lNameValuePairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		this.lNameValuePairs.add(new BasicNameValuePair("token",token));
		this.lNameValuePairs.add(new BasicNameValuePair("commodityId",String.valueOf(commodityId)));
		// The byte is sent as its decimal text, so status 1 goes as "1".
		this.lNameValuePairs.add(new BasicNameValuePair("status",String.valueOf(status)));
	}

	@Override
	public Integer connect()
	{
		ResultDTO lResultDTO=sendForResult();
		return lResultDTO!=null&&lResultDTO.getCode().equals("0")?0:-1;
	}
}
