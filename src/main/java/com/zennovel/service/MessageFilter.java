/*
 * Accepts only Message packets, so MessageListener, which PregnantService.login registers with
 * this filter, can cast every packet it receives.
 */
package com.zennovel.service;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * <p>Title: 用于消息过滤</p>
 */
public class MessageFilter implements PacketFilter {

	@Override
	public boolean accept(Packet packet) {
		return packet instanceof Message;
	}

}
