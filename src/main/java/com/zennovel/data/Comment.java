/*
 * Holds one comment of a task. Everything except the commentator is fixed by the constructor. The
 * commentator user starts null in every new comment until setCommentator attaches it, so readers
 * must allow for null.
 */
package com.zennovel.data;

/**
 * A comment on a task. commentator is not a column: it is looked up by commentatorUid.
 */
public class Comment {
	private String commentId;
	private String taskId;
	private String commentText;
	private long commentatorUid;
	/**
	 * Kept next to the uid, so the name is available without the commentator user.
	 */
	private String commentatorName;
	/** Epoch milliseconds. */
	private long commentTime;
	private User commentator;

	public Comment(String commentId, String taskId, String commentText, long commentatorUid,
			String commentatorName, long commentTime) {
		this.commentId = commentId;
		this.taskId = taskId;
		this.commentText = commentText;
		this.commentatorUid = commentatorUid;
		this.commentatorName = commentatorName;
		this.commentTime = commentTime;
	}

	public String getCommentId() {
		return commentId;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getCommentText() {
		return commentText;
	}

	public long getCommentatorUid() {
		return commentatorUid;
	}

	public String getCommentatorName() {
		return commentatorName;
	}

	public long getCommentTime() {
		return commentTime;
	}

	public User getCommentator() {
		return commentator;
	}

	public void setCommentator(User commentator) {
		this.commentator = commentator;
	}
}
