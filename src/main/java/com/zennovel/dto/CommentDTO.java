/*
 * Holds one comment on a task: its text, its author's uid and name, and when it was written. The
 * class has only getters and no constructor arguments, so its fields are set only reflectively, as
 * when deserialized from JSON.
 */
package com.zennovel.dto;

public class CommentDTO {
	private String commentId;
	private String taskId;
	private String commentText;
	private long commentatorUid;
	private String commentatorName;
	/** Epoch milliseconds. */
	private long commentTime;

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
}
