/*
 * Holds a single week number behind a getter and setter.
 */
package com.zennovel.dto;

public class CommodityWeekDTO {
	private int week;

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}
}
