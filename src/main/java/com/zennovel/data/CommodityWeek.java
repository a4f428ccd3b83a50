/*
 * Links an int week to a commodity through a string id and the commodity's id, and lets a
 * Commodity parcel its week list.
 */
package com.zennovel.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CommodityWeek implements Parcelable{


	private String commodityWeekId;
	private long commodityId;
	private int week;
	public CommodityWeek() {
		super();
	}
	public CommodityWeek(String commodityWeekId, long commodityId, int week) {
		super();
		this.commodityWeekId = commodityWeekId;
		this.commodityId = commodityId;
		this.week = week;
	}
	public String getCommodityWeekId() {
		return commodityWeekId;
	}
	public void setCommodityWeekId(String commodityWeekId) {
		this.commodityWeekId = commodityWeekId;
	}
	public long getCommodityId() {
		return commodityId;
	}
	public void setCommodityId(long commodityId) {
		this.commodityId = commodityId;
	}
	public int getWeek() {
		return week;
	}
	public void setWeek(int week) {
		this.week = week;
	}

	// Only the week is carried through a parcel
	private void readFromParcel(Parcel in)
	{
		week = in.readInt();
	}
	
	/**
	 * Builds an instance for CREATOR; commodityWeekId stays null and commodityId stays 0, since
	 * the parcel holds nothing more.
	 */
	public CommodityWeek(Parcel source) {
		readFromParcel(source);
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Mirrors readFromParcel: one int is written and one int is read.
		dest.writeInt(week);
		
	}
	/**
	 * Found by name when Commodity's readArrayList rebuilds its week list with this class's
	 * loader.
	 */
	public final static Parcelable.Creator<CommodityWeek> CREATOR = new Parcelable.Creator<CommodityWeek>() {

		@Override
		public CommodityWeek[] newArray(int size) {
			return new CommodityWeek[size];
		}
		
		@Override
		public CommodityWeek createFromParcel(Parcel source) {
			return new CommodityWeek(source);
		}
	};
}
