/*
 * Holds one account with its due date, current week, login token and XMPP details, and moves
 * between screens in a Parcel. Most fields are set once by the long constructor. The setters cover
 * what later steps change, such as the due date and week chosen in PerinatalActivity, or the
 * parsed XMPP info. The no-argument constructor leaves every field zero or null for a user still
 * being set up.
 */
package com.zennovel.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the USER table plus its parsed XMPP login info. Parcelable only (it travels as the
 * "user" extra); writeToParcel and the Parcel constructor must keep the same order.
 */
public class User implements Parcelable {

	private long uid;
	private String nickname;
	private byte sex;
	/**
	 * A Long, so that having no value can be null and stays distinct from 0.
	 */
	private Long fid;
	/**
	 * Due date text; PerinatalActivity reads and writes it as yyyy-MM-dd.
	 */
	private String perinatal;
	/**
	 * Stored as given; nothing here recomputes it when perinatal changes, so both setters must be
	 * called together.
	 */
	private int currentWeek;
	private String profileImage;
	private String email;
	private byte babySex;
	private String password;
	private String phoneNumber;
	private String regTime;
	private String token;
	private byte self;
	private String xmppUserInfoGson;
	/** Not a column: parsed from xmppUserInfoGson. */
	private XMPPUserInfo xmppUserInfo;

	public User() {
	}

	public User(long uid, String nickname, byte sex, Long fid, String perinatal, int currentWeek,
			String profileImage, String email, byte babySex, String password, String phoneNumber,
			String regTime, String token, byte self, String xmppUserInfoGson) {
		this.uid = uid;
		this.nickname = nickname;
		this.sex = sex;
		this.fid = fid;
		this.perinatal = perinatal;
		this.currentWeek = currentWeek;
		this.profileImage = profileImage;
		this.email = email;
		this.babySex = babySex;
		this.password = password;
		this.phoneNumber = phoneNumber;
		this.regTime = regTime;
		this.token = token;
		this.self = self;
		this.xmppUserInfoGson = xmppUserInfoGson;
	}

	private User(Parcel in) {
		uid = in.readLong();
		nickname = in.readString();
		sex = in.readByte();
		// Flag byte 1 means a long follows; for example, fid 42 is written as 1 then 42, and a
		// null fid as 0 alone.
		fid = in.readByte() == 1 ? in.readLong() : null;
		perinatal = in.readString();
		currentWeek = in.readInt();
		profileImage = in.readString();
		email = in.readString();
		babySex = in.readByte();
		password = in.readString();
		phoneNumber = in.readString();
		regTime = in.readString();
		token = in.readString();
		self = in.readByte();
		xmppUserInfoGson = in.readString();
		// The five strings are read back in the written order (host, domain, username, password,
		// resource) through left-to-right argument evaluation, and go to the XMPPUserInfo
		// constructor in that order.
		if (in.readByte() == 1) {
			xmppUserInfo = new XMPPUserInfo(in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(uid);
		dest.writeString(nickname);
		dest.writeByte(sex);
		// The presence byte comes before the value, matching the read in the Parcel constructor.
		dest.writeByte((byte) (fid == null ? 0 : 1));
		if (fid != null)
			dest.writeLong(fid);
		dest.writeString(perinatal);
		dest.writeInt(currentWeek);
		dest.writeString(profileImage);
		dest.writeString(email);
		dest.writeByte(babySex);
		dest.writeString(password);
		dest.writeString(phoneNumber);
		dest.writeString(regTime);
		dest.writeString(token);
		dest.writeByte(self);
		dest.writeString(xmppUserInfoGson);
		// Without this flag, the reader could not tell whether five strings follow.
		dest.writeByte((byte) (xmppUserInfo == null ? 0 : 1));
		if (xmppUserInfo != null) {
			dest.writeString(xmppUserInfo.getXmppHost());
			dest.writeString(xmppUserInfo.getXmppDomain());
			dest.writeString(xmppUserInfo.getXmppUsername());
			dest.writeString(xmppUserInfo.getXmppPassword());
			dest.writeString(xmppUserInfo.getXmppResource());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public byte getSex() {
		return sex;
	}

	public void setSex(byte sex) {
		this.sex = sex;
	}

	public Long getFid() {
		return fid;
	}

	public void setFid(Long fid) {
		this.fid = fid;
	}

	public String getPerinatal() {
		return perinatal;
	}

	public void setPerinatal(String perinatal) {
		this.perinatal = perinatal;
	}

	public void setCurrentWeek(int currentWeek) {
		this.currentWeek = currentWeek;
	}

	public int getCurrentWeek() {
		return currentWeek;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public String getEmail() {
		return email;
	}

	public byte getBabySex() {
		return babySex;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public byte getSelf() {
		return self;
	}

	public void setSelf(byte self) {
		this.self = self;
	}

	public String getXmppUserInfoGson() {
		return xmppUserInfoGson;
	}

	public void setXmppUserInfoGson(String xmppUserInfoGson) {
		this.xmppUserInfoGson = xmppUserInfoGson;
	}

	public XMPPUserInfo getXmppUserInfo() {
		return xmppUserInfo;
	}

	public void setXmppUserInfo(XMPPUserInfo xmppUserInfo) {
		this.xmppUserInfo = xmppUserInfo;
	}
}
