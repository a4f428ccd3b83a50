/*
 * Writes a User into an Android Parcel and reads it back through User.CREATOR, checking that
 * scalar fields, a null fid, a set fid, and the nested XMPPUserInfo all come out whole.
 */
package com.zennovel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A registered user crosses screens as the "user" extra; the XMPP login must come out whole.
 */
@RunWith(RobolectricTestRunner.class)
public class UserParcelTest {

	private static User roundTrip(User user) {
		Parcel parcel = Parcel.obtain();
		user.writeToParcel(parcel, 0);
		// Rewinding to the start is required; otherwise createFromParcel would read past the
		// written data.
		parcel.setDataPosition(0);
		User copy = User.CREATOR.createFromParcel(parcel);
		// Recycling returns the parcel to the pool; the copy is already fully built.
		parcel.recycle();
		return copy;
	}

	@Test
	public void keepsXmppInfoAndNullFid() {
		User user = new User(10001L, "Mom", (byte) 2, null, "2014-09-30", 21, "/a.jpg", "mom@example.com",
				(byte) 0, null, null, "2014-02-01 12:00:00", "tok", (byte) 1, "{}");
		// The XMPP object is set apart from the constructor's "{}" JSON string, and both must
		// survive: the raw string unchanged and every object field.
		user.setXmppUserInfo(new XMPPUserInfo("host", "domain", "u10001", "pw", "android"));
		User copy = roundTrip(user);
		assertEquals(10001L, copy.getUid());
		assertNull(copy.getFid());
		assertEquals(21, copy.getCurrentWeek());
		assertEquals("mom@example.com", copy.getEmail());
		assertEquals("tok", copy.getToken());
		assertEquals(1, copy.getSelf());
		assertEquals("{}", copy.getXmppUserInfoGson());
		XMPPUserInfo info = copy.getXmppUserInfo();
		assertEquals("host", info.getXmppHost());
		assertEquals("domain", info.getXmppDomain());
		assertEquals("u10001", info.getXmppUsername());
		assertEquals("pw", info.getXmppPassword());
		assertEquals("android", info.getXmppResource());
	}

	@Test
	public void keepsFidWithoutXmppInfo() {
		// The no-argument constructor leaves XMPP info unset, so the copy must have null there;
		// fid is boxed, hence Long.valueOf in the check.
		User user = new User();
		user.setFid(501L);
		user.setSex((byte) 1);
		User copy = roundTrip(user);
		assertEquals(Long.valueOf(501L), copy.getFid());
		assertEquals(1, copy.getSex());
		assertNull(copy.getXmppUserInfo());
	}
}
