/*
 * Plain data holder for one task: string identifiers and times, a nested CommodityDTO, and several
 * Byte codes.
 */
package com.zennovel.dto;

public class TaskDTO {
	private String taskId;//GUID
	private String subject;
	/**
	 * These are Byte wrappers, not primitives, so a setter may store null; each starts at 0 and
	 * reads as 0 until a setter changes it.
	 */
	private Byte noticeFor = 0;
	private Byte status = 0;
	private Byte finishBy = 0;
	private Byte recurrenceType = 0;
	/**
	 * Times are kept as plain text, and no format is checked here.
	 */
	private String endTime;
	private String finishTime;
	private String postTime;
	private String noticeTime;
	private CommodityDTO commodity;
	private Byte taskType = 0;
	private Byte isNoticeTimeSet = 0;
	
	/**
	 * The accessor pair is named CommodityDTO although the field is commodity, so code that maps
	 * by field name and code that maps by property name see different keys.
	 */
	public CommodityDTO getCommodityDTO() {
		return commodity;
	}

	public void setCommodityDTO(CommodityDTO commodity) {
		this.commodity = commodity;
	}

	public Byte getIsNoticeTimeSet() {
		return isNoticeTimeSet;
	}

	public void setIsNoticeTimeSet(Byte isNoticeTimeSet) {
		this.isNoticeTimeSet = isNoticeTimeSet;
	}

	public Byte getTaskType() {
		return taskType;
	}

	public void setTaskType(Byte taskType) {
		this.taskType = taskType;
	}

	public String getTaskId() {
		return taskId;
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

	public Byte getRecurrenceType() {
		return recurrenceType;
	}

	public void setRecurrenceType(Byte recurrenceType) {
		this.recurrenceType = recurrenceType;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}
	
}
