/*
 * Carries one week article's id, subject and week between screens. writeToParcel and CREATOR use
 * the same order: long, string, int. createFromParcel relies on Java evaluating constructor
 * arguments left to right, so the three reads match the three writes. Any new field must be added
 * to both at the same position.
 */
package com.zennovel.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An article of a pregnancy week; its text is the wiki page of infoId. Parcelable only (it
 * travels as the "info" extra).
 */
public class Info implements Parcelable {
	private long infoId;
	private String subject;
	private int currentWeek;

	public Info(long infoId, String subject, int currentWeek) {
		this.infoId = infoId;
		this.subject = subject;
		this.currentWeek = currentWeek;
	}

	public long getInfoId() {
		return infoId;
	}

	public String getSubject() {
		return subject;
	}

	public int getCurrentWeek() {
		return currentWeek;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(infoId);
		dest.writeString(subject);
		dest.writeInt(currentWeek);
	}

	public static final Parcelable.Creator<Info> CREATOR = new Parcelable.Creator<Info>() {
		@Override
		public Info createFromParcel(Parcel source) {
			return new Info(source.readLong(), source.readString(), source.readInt());
		}

		@Override
		public Info[] newArray(int size) {
			return new Info[size];
		}
	};
}
