/*
 * A task record that Android components can pass to each other as a Parcelable. It holds id and
 * time strings, several Byte codes and flags, a commodity id and an optional embedded Commodity.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that order; the embedded Commodity is nested with writeParcelable
 * and restored with Commodity's class loader. showType and isMotherReply are not parceled, so they
 * come back as 0 and false after a round trip.
 */
package com.zennovel.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Task implements Parcelable {

	private int id;
	private String taskId;
	private String subject;
	/**
	 * recurrenceType through isNoticeTimeSet have no default, so after the empty constructor each
	 * must be set before writeToParcel, which unboxes them.
	 */
	private Byte recurrenceType;
	private Byte noticeFor;
	private String postTime;
	private String noticeTime;
	private String finishTime;
	private Byte finishBy;
	private Byte status;
	private Byte taskType;
	private Byte isNoticeTimeSet;
	/**
	 * commodityId and commodity are separate fields, and setting one does not update the other.
	 */
	private long commodityId=0;
	private Commodity commodity;
	private Byte isRead=0;
	private Byte isExpedite=0;
	
	/**
	 * Not written to the parcel, so a copy made through CREATOR holds 0 here and false in
	 * isMotherReply.
	 */
	private byte showType;
	
	private boolean isMotherReply;
	  
	public Task() {
	}

	/**
	 * Of the constructors that take field values, only this one sets id and commodityId; isRead
	 * and isExpedite arrive as primitive bytes and are boxed, so they are never null here.
	 */
	public Task(int id, String taskId, String subject, Byte recurrenceType,
			Byte noticeFor, String postTime, String noticeTime, String finishTime,
			Byte status, Byte finishBy, Byte taskType, Byte isNoticeTimeSet,long commodityId,byte isRead,byte isExpedite) {
		super();
		this.id = id;
		this.taskId = taskId;
		this.subject = subject;
		this.recurrenceType = recurrenceType;
		this.noticeFor = noticeFor;
		this.postTime = postTime;
		this.noticeTime = noticeTime;
		this.finishTime = finishTime;
		this.status = status;
		this.finishBy = finishBy;
		this.taskType = taskType;
		this.isNoticeTimeSet = isNoticeTimeSet;
		this.commodityId = commodityId;
		this.isRead = isRead;
		this.isExpedite = isExpedite;
	}
	

	
	public Task(Parcel source) {
		
		readFromParcel(source);
	}
	/**
	 * Leaves id and commodityId at 0 and commodity null; isRead and isExpedite keep their 0
	 * defaults.
	 */
	public Task(String taskId, String subject, Byte recurrenceType,
			Byte noticeFor, String postTime, String noticeTime, String finishTime,
			Byte status, Byte finishBy, Byte taskType, Byte isNoticeTimeSet) {
		super();
		this.taskId = taskId;
		this.subject = subject;
		this.recurrenceType = recurrenceType;
		this.noticeFor = noticeFor;
		this.postTime = postTime;
		this.noticeTime = noticeTime;
		this.finishTime = finishTime;
		this.status = status;
		this.finishBy = finishBy;
		this.taskType = taskType;
		this.isNoticeTimeSet = isNoticeTimeSet;
	}
	
	/**
	 * Embeds the commodity but leaves commodityId at 0, so getCommodityId does not match
	 * getCommodity unless setCommodityId is also called.
	 */
	public Task(String taskId, String subject, Byte recurrenceType,
			Byte noticeFor, String postTime, String noticeTime, String finishTime,
			Byte status, Byte finishBy, Byte taskType, Byte isNoticeTimeSet,Commodity commodity) {
		super();
		this.taskId = taskId;
		this.subject = subject;
		this.recurrenceType = recurrenceType;
		this.noticeFor = noticeFor;
		this.postTime = postTime;
		this.noticeTime = noticeTime;
		this.finishTime = finishTime;
		this.status = status;
		this.finishBy = finishBy;
		this.taskType = taskType;
		this.isNoticeTimeSet = isNoticeTimeSet;
		this.commodity = commodity;
	}
	
	
	

	public Byte getIsExpedite() {
		return isExpedite;
	}

	public void setIsExpedite(Byte isExpedite) {
		this.isExpedite = isExpedite;
	}

	public byte getShowType() {
		return showType;
	}

	public void setShowType(byte showType) {
		this.showType = showType;
	}

	public boolean isMotherReply() {
		return isMotherReply;
	}

	public void setMotherReply(boolean isMotherReply) {
		this.isMotherReply = isMotherReply;
	}

	public long getCommodityId() {
		return commodityId;
	}

	public void setCommodityId(long commodityId) {
		this.commodityId = commodityId;
	}

	public Commodity getCommodity() {
		return commodity;
	}

	public void setCommodity(Commodity commodity) {
		this.commodity = commodity;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	

	public Byte getIsRead() {
		return isRead;
	}

	public void setIsRead(Byte isRead) {
		this.isRead = isRead;
	}

	public String getTaskId() {
		return taskId;
	}
	public Byte getIsNoticeTimeSet() {
		return isNoticeTimeSet;
	}
	public void setIsNoticeTimeSet(Byte isNoticeTimeSet) {
		this.isNoticeTimeSet = isNoticeTimeSet;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public Byte getNoticeFor() {
		return noticeFor;
	}
	public void setNoticeFor(Byte noticeFor) {
		this.noticeFor = noticeFor;
	}
	
	
	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public Byte getStatus() {
		return status;
	}
	public void setStatus(Byte status) {
		this.status = status;
	}
	
	public Byte getFinishBy() {
		return finishBy;
	}

	public void setFinishBy(Byte finishBy) {
		this.finishBy = finishBy;
	}

	
	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public Byte getRecurrenceType() {
		return recurrenceType;
	}
	public void setRecurrenceType(Byte recurrenceType) {
		this.recurrenceType = recurrenceType;
	}
	
	public String getNoticeTime() {
		return noticeTime;
	}
	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}
	
	public Byte getTaskType() {
		return taskType;
	}
	public void setTaskType(Byte taskType) {
		this.taskType = taskType;
	}

	
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order must match writeToParcel field for field, because a Parcel stores only values; for
	 * example, moving noticeFor would put its byte into recurrenceType and shift every later
	 * field. readParcelable uses Commodity's class loader to resolve the class name written before
	 * the nested data, and returns null if null was written.
	 */
	private void readFromParcel(Parcel in)
	{
		id = in.readInt();
		taskId = in.readString();
		subject = in.readString();
		recurrenceType = in.readByte();
		noticeFor = in.readByte();
		postTime = in.readString();
		noticeTime = in.readString();
		finishTime = in.readString();
		status = in.readByte();
		finishBy = in.readByte();
		taskType = in.readByte();
		isNoticeTimeSet = in.readByte();
		commodityId = in.readLong();
		commodity = in.readParcelable(Commodity.class.getClassLoader());
		isRead = in.readByte();
		isExpedite = in.readByte();    
		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(taskId);
		dest.writeString(subject);
		// writeByte takes a primitive, so each Byte written here is unboxed, and a null one throws
		// NullPointerException.
		dest.writeByte(recurrenceType);
		dest.writeByte(noticeFor);
		dest.writeString(postTime);
		dest.writeString(noticeTime);
		dest.writeString(finishTime);
		dest.writeByte(status);
		dest.writeByte(finishBy);
		dest.writeByte(taskType);
		dest.writeByte(isNoticeTimeSet);
		dest.writeLong(commodityId);
		// Writes the Commodity class name and then its fields inline, or a null marker when
		// commodity is null, so a task without a commodity still round-trips.
		dest.writeParcelable(commodity, flags);
		dest.writeByte(isRead);
		dest.writeByte(isExpedite);
	}
	
	/**
	 * A required public static field that Android reads to rebuild tasks from a parcel, including
	 * arrays through newArray.
	 */
	public final static Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {

		@Override
		public Task[] newArray(int size) {
			return new Task[size];
		}
		
		@Override
		public Task createFromParcel(Parcel source) {
			return new Task(source);
		}
	};

}
