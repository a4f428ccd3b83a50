/*
 * Holds the XMPP account data of a user as the server sends it, set only reflectively and read
 * through its getters.
 */
package com.zennovel.dto;

public class XMPPUserInfoDTO {
	private String xmppHost;
	private String xmppDomain;
	private String xmppUsername;
	private String xmppPassword;
	private String xmppResource;

	public String getXmppHost() {
		return xmppHost;
	}

	public String getXmppDomain() {
		return xmppDomain;
	}

	public String getXmppUsername() {
		return xmppUsername;
	}

	public String getXmppPassword() {
		return xmppPassword;
	}

	public String getXmppResource() {
		return xmppResource;
	}
}
