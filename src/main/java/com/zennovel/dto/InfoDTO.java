/*
 * Holds an info item: its id, its subject and the pregnancy week it belongs to, set only
 * reflectively and read through getters.
 */
package com.zennovel.dto;

public class InfoDTO {
	private long infoId;
	private String subject;
	private int currentWeek;

	public long getInfoId() {
		return infoId;
	}

	public String getSubject() {
		return subject;
	}

	public int getCurrentWeek() {
		return currentWeek;
	}
}
