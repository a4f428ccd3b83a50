/*
 * A mutable pair of an int weekTime and a selected flag, set together by the constructor and
 * changed through setters.
 */
package com.zennovel.data;

public class Week {
	private int weekTime;
	private boolean selected;

	public int getWeekTime() {
		return weekTime;
	}

	public void setWeekTime(int weekTime) {
		this.weekTime = weekTime;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Week(int weekTime, boolean selected) {
		super();
		this.weekTime = weekTime;
		this.selected = selected;
	}
}
