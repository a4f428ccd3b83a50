/*
 * Builds one default Gson the first time it is asked for and returns that same instance on every
 * later call.
 */
package com.zennovel.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonFactory {
	private static Gson lGson = null;
	private GsonFactory() {
	}
	
	public static Gson getGsonInstance(){
		if (lGson==null){
			lGson= new GsonBuilder().create();
		}
		return lGson;
	}
}
