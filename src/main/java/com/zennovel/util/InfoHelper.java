/*
 * Keeps Info records in the local TABLE_INFO table through InfoDBHelper, opening a fresh helper in
 * each call and closing it in finally. getCurrentWeekInfos fetches a week's records with GetInfos.
 * Only when that returns a non-empty list does it delete that week's rows, convert the DTOs and
 * insert them in one transaction, so a null or empty result leaves stored rows untouched. The
 * application's getting-info flag is raised for the length of that call.
 */
package com.zennovel.util;

import android.content.Context;

import com.zennovel.appinterface.GetInfos;
import com.zennovel.application.PregnantApplication;
import com.zennovel.data.Info;
import com.zennovel.db.InfoDBHelper;
import com.zennovel.db.TableConstants;
import com.zennovel.dto.InfoDTO;

import java.util.List;

public class InfoHelper {
	
	/**
	 * 保存促醒信息
	 * @param context
	 * @param info
	 */
	public static void addInfo(Context context,Info info){
		InfoDBHelper lInfoDBHelper=null;
	    try {
	    	lInfoDBHelper=new InfoDBHelper(context, TableConstants.TABLE_INFO);
	    	// An id that is already stored is skipped, so repeated saves don't add duplicates.
	    	if(!lInfoDBHelper.isExist(info.getInfoId())){
	    		lInfoDBHelper.insert(info);
	    	}
	    }catch (Exception e) {
	    	LogFile.SaveExceptionLog(e);
	    }finally{
	    	if(lInfoDBHelper!=null){
	    		lInfoDBHelper.closeDB();
	    	}
	    }
	}
	
	/**
	 * 保存促醒信息列表
	 * @param context
	 * @param infoList
	 */
	public static void addInfoList(Context context,List<Info> infoList){
		
			if(infoList!=null&&infoList.size()>0){
				InfoDBHelper lInfoDBHelper=null;
				try {
					lInfoDBHelper=new InfoDBHelper(context, TableConstants.TABLE_INFO);
					// If any insert throws, setTransactionSuccessful is skipped; endTransaction
					// and closeDB still run in finally.
					lInfoDBHelper.beginTransaciton();
					for(Info info:infoList){
						if(!lInfoDBHelper.isExist(info.getInfoId())){
				    		lInfoDBHelper.insert(info);
				    	}
					}
					lInfoDBHelper.setTransactionSuccessful();
				}catch (Exception e) {
					LogFile.SaveExceptionLog(e);
				}finally{
					if(lInfoDBHelper!=null){
						lInfoDBHelper.endTransaction();
						lInfoDBHelper.closeDB();
					}
				}
			}
	}
	
	
		
	/**
	 * 删除某周的促醒信息
	 * @param context
	 * @param weekCount
	 */
	public static void deleteInfoByWeek(Context context,int weekCount){
		InfoDBHelper lInfoDBHelper=null;
	    try {
	    	lInfoDBHelper=new InfoDBHelper(context, TableConstants.TABLE_INFO);
	    	lInfoDBHelper.deleteInfoByWeek(weekCount);
	    }catch (Exception e) {
	    	LogFile.SaveExceptionLog(e);
	    }finally{
	    	if(lInfoDBHelper!=null){
	    		lInfoDBHelper.closeDB();
	    	}
	    }
	}
	
	public static List<Info> getCurrentWeekInfos(int weekCount,Context context){
		((PregnantApplication)context.getApplicationContext()).setGettingInfo(true);
		List<Info> lInfoList=null;
		try {
			List<InfoDTO> infoDTOlist=new GetInfos(weekCount).connect();
			if(infoDTOlist!=null&&infoDTOlist.size()>0){
				//删除本周的促醒（清醒）信息
				deleteInfoByWeek(context, weekCount);
				lInfoList=DtoToObject.transferInfoList(infoDTOlist, context);
				//保存到本地
				InfoHelper.addInfoList(context, lInfoList);
			}
		}catch (Exception e) {
				LogFile.SaveExceptionLog(e);
		}
		((PregnantApplication)context.getApplicationContext()).setGettingInfo(false);
		// Returns the converted list, or null when the fetch was empty or threw, never the rows
		// already stored.
		return lInfoList;
	}
}
