/*
 * Holds a user's profile as the server sends it: identity, partner link, due date, contact data,
 * login token and chat account. Only profileImage can change after deserialization, through its
 * setter; every other field is read through getters.
 */
package com.zennovel.dto;

/**
 * A user as the server sends it. The Byte fields start at 0 like TaskDTO's; fid is 0 when not
 * paired. xmppUserInfo comes only for the logged-in user.
 */
public class UserDTO {
	private long uid;
	private String nickname;
	private Byte sex = 0;
	/**
	 * The partner's id; 0 means no partner is linked.
	 */
	private long fid;
	private String perinatal;
	private int currentWeek;
	private String profileImage;
	private String email;
	private Byte babySex = 0;
	private String password;
	private String phoneNumber;
	private String regTime;
	/**
	 * Used elsewhere in the settings screen: a null token marks a user without a registered
	 * account.
	 */
	private String token;
	/**
	 * Null for any user other than the one logged in.
	 */
	private XMPPUserInfoDTO xmppUserInfo;

	public long getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public Byte getSex() {
		return sex;
	}

	public long getFid() {
		return fid;
	}

	public String getPerinatal() {
		return perinatal;
	}

	public int getCurrentWeek() {
		return currentWeek;
	}

	public String getProfileImage() {
		return profileImage;
	}

	/**
	 * Callers replace the URL with the local path of the downloaded avatar.
	 */
	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public String getEmail() {
		return email;
	}

	public Byte getBabySex() {
		return babySex;
	}

	public String getPassword() {
		return password;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getRegTime() {
		return regTime;
	}

	public String getToken() {
		return token;
	}

	public XMPPUserInfoDTO getXmppUserInfo() {
		return xmppUserInfo;
	}
}
