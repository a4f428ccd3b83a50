/*
 * Keeps local commodity data and its per-week link rows in step with the server through static
 * methods that each open their own DB helpers, log any exception instead of throwing it, and close
 * the helpers in finally. getServiceCurrentWeekCommoditys fetches a week's list from the network,
 * clears that week's local links with deleteWeekCommodity, and then stores the list through
 * addCommodityList. Week rows are written before the commodity row they belong to.
 * getCurrentWeekAll reads week rows first and then looks up each commodity by id.
 */
package com.zennovel.util;

import android.content.Context;

import com.zennovel.appinterface.GetCommoditys;
import com.zennovel.application.PregnantApplication;
import com.zennovel.data.Commodity;
import com.zennovel.data.CommodityWeek;
import com.zennovel.db.CommodityDBHelper;
import com.zennovel.db.CommodityWeekDBHelper;
import com.zennovel.db.TableConstants;
import com.zennovel.dto.CommodityDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品帮助类 全部静态方法
 */
public class CommodityHelper {

	/**
	 * When a commodity with the same id is already stored, this does nothing, so its week rows are
	 * not touched either; otherwise every week row is inserted and then the commodity itself.
	 */
	public static void addCommodity(Context context, Commodity commodity) {
		CommodityDBHelper commodityDbHelper = null;
		CommodityWeekDBHelper commodityWeekDbHelper = null;
		try {
			commodityDbHelper = new CommodityDBHelper(context,
					TableConstants.TABLE_COMMODITY);
			if (commodityDbHelper.isExist(commodity.getCommodityId())) {
				return;
			}
			List<CommodityWeek> commodityWeekList = commodity
					.getCommodityWeekList();
			if (commodityWeekList != null && commodityWeekList.size() > 0) {
				commodityWeekDbHelper = new CommodityWeekDBHelper(context, TableConstants.TABLE_COMMODITYWEEK);
				for (CommodityWeek temp : commodityWeekList) {
					commodityWeekDbHelper.insert(temp);
				}
			}
			// 关联商品和周次数据后插入商品
			commodityDbHelper.insert(commodity);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		} finally {
			if (commodityDbHelper != null)
				commodityDbHelper.closeDB();
			if (commodityWeekDbHelper != null)
				commodityWeekDbHelper.closeDB();
		}
	}

	/**
	 * 将商品列表加入数据库，如果已经存在该商品则更新它的周次数据
	 * 
	 * @param context
	 * @param commditylist
	 */
	public static void addCommodityList(Context context,
			List<Commodity> commditylist) {
		if (commditylist == null || commditylist.size() <= 0) {
			return;
		}
		CommodityDBHelper commodityDbHelper = null;
		CommodityWeekDBHelper commodityWeekDbHelper = null;
		try {
			commodityDbHelper = new CommodityDBHelper(context,
					TableConstants.TABLE_COMMODITY);
			commodityWeekDbHelper = new CommodityWeekDBHelper(context,
					TableConstants.TABLE_COMMODITYWEEK);
			// Because the try wraps the whole loop, an exception on one commodity skips the
			// remaining ones, while those handled before it stay stored.
			for (Commodity comdity : commditylist) {
				// For a commodity already stored, only its week rows are replaced and the
				// commodity row itself is not updated. When the new week list is null or empty,
				// the old week rows are kept, because the delete only runs when there are rows to
				// put back.
				if (commodityDbHelper.isExist(comdity.getCommodityId())) {
					commodityWeekDbHelper.beginTransaciton();
					try {
						List<CommodityWeek> allWeekList = comdity
								.getCommodityWeekList();
						if (allWeekList != null && allWeekList.size()>0) {
							commodityWeekDbHelper.deleteByCommidityId(comdity.getCommodityId());
							for (CommodityWeek temp : allWeekList) {
								commodityWeekDbHelper.insert(temp);
							}							
						}					
						// This is reached only when the delete and every insert completed;
						// endTransaction in finally runs either way, so the transaction is not
						// left open.
						commodityWeekDbHelper.setTransactionSuccessful();
					} finally {
						commodityWeekDbHelper.endTransaction();
					}
				} else {
					List<CommodityWeek> commodityWeekList = comdity
							.getCommodityWeekList();
					if (commodityWeekList != null && commodityWeekList.size() > 0) {
						commodityWeekDbHelper.beginTransaciton();
						try {
							for (CommodityWeek temp : commodityWeekList) {
								// For a new commodity, a week row is skipped when one with the
								// same commodity id and week already exists, so repeated rows in
								// the list or rows left from earlier runs are not duplicated.
								if(!commodityWeekDbHelper.isExist(TableConstants.CommodityWeekColumn.COMMODITYID, TableConstants.CommodityWeekColumn.WEEK, String.valueOf(temp.getCommodityId()),String.valueOf(temp.getWeek()))){
									commodityWeekDbHelper.insert(temp);
								}							
							}
							commodityWeekDbHelper.setTransactionSuccessful();
						} finally {
							commodityWeekDbHelper.endTransaction();
						}
					}
					// 关联商品和周次数据后插入商品
					commodityDbHelper.insert(comdity);
				}
			}
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		} finally {
			if (commodityDbHelper != null)
				commodityDbHelper.closeDB();
			if (commodityWeekDbHelper != null)
				commodityWeekDbHelper.closeDB();
		}
	}

	public static void updateCommodity(Context context, Commodity commodity) {
		CommodityDBHelper commodityDbHelper = null;
		try {
			commodityDbHelper = new CommodityDBHelper(context,TableConstants.TABLE_COMMODITY);
			commodityDbHelper.updateByCommodityId(commodity);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		} finally {
			if (commodityDbHelper != null)
				commodityDbHelper.closeDB();
		}
	}

	public static Commodity getCommodityById(Context context, long commodityId) {
		CommodityDBHelper cd = null;
		try {
			cd = new CommodityDBHelper(context,TableConstants.TABLE_COMMODITY);
			// The commodity is read before finally closes the helper; any exception makes the
			// method return null instead.
			return cd.getCommodityById(commodityId);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		} finally {
			if (cd != null)
				cd.closeDB();
		}
		return null;
	}

	// 删除商品数据
	public static void deleteCommodity(Context context, Commodity commodity) {
		CommodityDBHelper cd = null;
		try {
			cd = new CommodityDBHelper(context,TableConstants.TABLE_COMMODITY);
			cd.delete(commodity);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		} finally {
			if (cd != null)
				cd.closeDB();
		}
	}

	/**
	 * 获取当前周数的所有商品
	 * 
	 * @param context
	 * @param week
	 * @return
	 */
	public static List<Commodity> getCurrentWeekAll(Context context, int week) {
		List<Commodity> commodityList = null;
		CommodityDBHelper cd = null;
		CommodityWeekDBHelper cwd = null;
		try {
			cwd = new CommodityWeekDBHelper(context, TableConstants.TABLE_COMMODITYWEEK);
			List<CommodityWeek> cwList = cwd.getCurrentWeekAll(week);
			// With no week rows for this week, or on an error before the list is created, the
			// result is null rather than an empty list.
			if(cwList != null && cwList.size() >0 ){
				cd = new CommodityDBHelper(context, TableConstants.TABLE_COMMODITY);
				commodityList =  new ArrayList<Commodity>();
				for (CommodityWeek temp : cwList) {
					// There is one lookup per week row, added as returned and in the week rows'
					// order; if a lookup throws, the entries added so far are returned.
					Commodity c = cd.getCommodityById(temp.getCommodityId());
					commodityList.add(c);
				}				
			}
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		} finally {
			if (cd != null)
				cd.closeDB();
			if (cwd != null)
				cwd.closeDB();
		}
		return commodityList;
	}

	/**
	 * 根据周次删除所有商品关联
	 * 
	 * @param context
	 * @param week
	 */
	public static void deleteWeekCommodity(Context context, int week) {
		CommodityWeekDBHelper deleteHelper = null;
		try {
			deleteHelper = new CommodityWeekDBHelper(context, TableConstants.TABLE_COMMODITYWEEK);
			deleteHelper.deleteByWeek(week);
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		} finally {
			if (deleteHelper != null)
				deleteHelper.closeDB();
		}
	}

	// 获取当前周商品列表，每次都是从服务端获取列表数据
	public static List<Commodity> getServiceCurrentWeekCommoditys(long uid,
			String token, int currentWeek, Context context) {
		List<Commodity> commodityList = null;
		((PregnantApplication) context.getApplicationContext()).setGettingCommodity(true);
		try {
			GetCommoditys getCommoditys = new GetCommoditys(uid, token,
					currentWeek);
			List<CommodityDTO> commodityDTONetList = getCommoditys.connect();
			// Local data changes only when the server returns a non-empty list that also converts
			// to a non-empty list. For example, for week 12 with 3 commodities returned, every
			// week-12 link row is deleted and the 3 are then stored, while an empty or failed
			// response leaves week 12's local rows as they were.
			if (commodityDTONetList != null && commodityDTONetList.size() > 0) {
				commodityList = DtoToObject.transferCommodityList(
						commodityDTONetList, context);
				if (commodityList != null && commodityList.size() > 0) {
					// 删除本地当前周的商品关联
					deleteWeekCommodity(context, currentWeek);
					// 本地添加当前周商品列表
					addCommodityList(context, commodityList);
				}
			}
		} catch (Exception e) {
			LogFile.SaveExceptionLog(e);
		}
		((PregnantApplication) context.getApplicationContext()).setGettingCommodity(false);
		// The converted list is returned even if storing it failed inside addCommodityList, and
		// null is returned when nothing was received.
		return commodityList;
	}
}
