/*
 * Holds one decoded push message: its id, a numeric type and a content object whose shape depends
 * on the type. It is read through getters only.
 */
package com.zennovel.service;

/**
 * The decoded body of a push. contentObject is a JSON object (as Gson's map) or, for types 8
 * and 9, the taskId string.
 */
public class MyMessage {
	private String messageId;
	private int messageType;
	private Object contentObject;

	public String getMessageId() {
		return messageId;
	}

	public int getMessageType() {
		return messageType;
	}

	public Object getContentObject() {
		return contentObject;
	}
}
