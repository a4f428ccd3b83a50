/*
 * Fetches one commodity by id with a GET request and returns it as a CommodityDTO, or null when
 * the status is not 200, the JSON code is not "0" or an exception occurs. uid, token and
 * commodityId go into the query string, since this GET carries no form body.
 */
package com.zennovel.appinterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennovel.dto.CommodityDTO;
import com.zennovel.gson.GsonFactory;
import com.zennovel.util.LogFile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * 获得物品详情
 */
public class GetCommodityDetail extends HttpAppInterface {
	
	/**
	 * uid and commodityId are primitive longs, so unlike the Long parameters of the POST requests
	 * they cannot be null.
	 */
	public GetCommodityDetail(long uid, String token, long commodityId)
	{
		super(null);
		this.url="https://api.service.example:8119/yunwu/rest/commodity/detail.json?uid="+uid+"&token="+token+"&commodityId="+commodityId;
	}
	
	@Override
	public CommodityDTO connect()
	{
		// Stays null unless parsing succeeds, so the catch and the final return both yield null.
		CommodityDTO commodityDTO = null;
		this.saveConnectlog(url);
		StringBuilder s=new StringBuilder(); 
		try{
			HttpGet lHttpGet=new HttpGet(this.url);
			HttpResponse lResponse=lClient.execute(lHttpGet);
			this.saveStatusCode(lResponse.getStatusLine().getStatusCode(), url);
			
			if(200 == lResponse.getStatusLine().getStatusCode())
			{
				InputStream is = lResponse.getEntity().getContent();   
			    BufferedReader br = new BufferedReader(new InputStreamReader(is,HTTP.UTF_8));
			    String sResponse;
			    while ((sResponse = br.readLine()) != null)
			    {
			    	s=s.append(sResponse);
			    }
			    
			    JSONObject jsonObject=new JSONObject(s.toString());
			    if(jsonObject.get("code").toString().equals("0"))
			    {
			    	Gson gson = GsonFactory.getGsonInstance();
			    	Type type = new TypeToken<CommodityDTO>(){}.getType();
			    	commodityDTO=gson.fromJson(jsonObject.get("result").toString(), type);
			    	
			    	return commodityDTO;
			    }
			}    
		}catch(Exception e)
		{
			LogFile.SaveExceptionLog(e);
			return commodityDTO;
		}finally{
			// saveResultlog sees the raw body even when Gson fails on it, because the finally
			// block runs after the catch.
			this.saveResultlog(s.toString(), url);
		}
		return commodityDTO;		
	}
}
