/*
 * Times bulk inserts of Task and Commodity lists on a background thread. Each method wraps all
 * inserts in one transaction on its table and prints the start time, end time and elapsed
 * milliseconds. Both methods return at once and the work runs later on the new thread, so the
 * caller gets no signal when it ends.
 */
package com.zennovel.util;

import android.content.Context;

import com.zennovel.data.Commodity;
import com.zennovel.data.Task;
import com.zennovel.db.CommodityDBHelper;
import com.zennovel.db.TableConstants;
import com.zennovel.db.TaskDBHelper;

import java.util.List;

public class TestUtil {
	public static void testInserTaskList(final List<Task> lTaskList,final Context context){
		new Thread(){
			public void run(){
				// The timed span includes opening and closing the helper, not just the inserts.
				long begin=System.currentTimeMillis();
				System.out.println("begin----"+begin);
				TaskDBHelper lTaskDBHelper=null;
			    try {
			    	lTaskDBHelper=new TaskDBHelper(context, TableConstants.TABLE_TASK);
			    	lTaskDBHelper.beginTransaciton();
			    	for(int i=0;i<lTaskList.size();i++){
			    		Task lTask=lTaskList.get(i);
			    		lTaskDBHelper.insert(lTask);
			    	}
			    	// Reached only if every insert returns; an exception skips it and is logged,
			    	// while endTransaction and closeDB still run.
			    	lTaskDBHelper.setTransactionSuccessful();
			    }catch (Exception e) {
			    	LogFile.SaveExceptionLog(e);
			    }finally{
			    	lTaskDBHelper.endTransaction();
			    	lTaskDBHelper.closeDB();
			    }
			    long end=System.currentTimeMillis();
			    System.out.println("end----"+end+"    (end-begin)"+(end-begin));
			}
		}.start();
	}
	
	public static void testInserCommodityList(final List<Commodity> lCommodityList,final Context context){
		new Thread(){
			public void run(){
				long begin=System.currentTimeMillis();
				System.out.println("begin----"+begin);
				CommodityDBHelper lCommodityDBHelper=null;
			    try {
			    	lCommodityDBHelper=new CommodityDBHelper(context, TableConstants.TABLE_COMMODITY);
			    	lCommodityDBHelper.beginTransaciton();
			    	for(int i=0;i<lCommodityList.size();i++){
			    		Commodity lCommodity=lCommodityList.get(i);
			    		lCommodityDBHelper.insert(lCommodity);
			    	}
			    	// As with tasks, an exception during an insert skips this call before the
			    	// finally block ends the transaction.
			    	lCommodityDBHelper.setTransactionSuccessful();
			    	
			    }catch (Exception e) {
			    	LogFile.SaveExceptionLog(e);
			    }finally{
			    	lCommodityDBHelper.endTransaction();
			    	lCommodityDBHelper.closeDB();
			    }
			    long end=System.currentTimeMillis();
			    System.out.println("end----"+end+"    (end-begin)"+(end-begin));
			}
		}.start();
	}
}
