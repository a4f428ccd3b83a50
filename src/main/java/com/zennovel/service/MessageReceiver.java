package com.zennovel.service;

/**
 * <p>Title: 用于接收消息</p>
 */
public class MessageReceiver {

}
