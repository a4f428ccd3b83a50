/*
 * Holds the five settings of a user's XMPP account: host, domain, username, password and resource.
 * Values are set once, by the constructor or when Gson reads the stored JSON back, and are only
 * read afterwards through the getters.
 */
package com.zennovel.data;

/**
 * XMPP login of a user. Stored as Gson JSON in USER.xmppUserInfoGson, so the field names are
 * the JSON keys and must stay.
 */
public class XMPPUserInfo {
	private String xmppHost;
	private String xmppDomain;
	private String xmppUsername;
	private String xmppPassword;
	private String xmppResource;

	public XMPPUserInfo() {
	}

	public XMPPUserInfo(String xmppHost, String xmppDomain, String xmppUsername,
			String xmppPassword, String xmppResource) {
		this.xmppHost = xmppHost;
		this.xmppDomain = xmppDomain;
		this.xmppUsername = xmppUsername;
		this.xmppPassword = xmppPassword;
		this.xmppResource = xmppResource;
	}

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
