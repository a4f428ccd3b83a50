/*
 * Turns Base64 text into bytes with Android's codec in its default mode.
 */
package com.zennovel.util;

/**
 * Base64 of the push bodies (standard alphabet), decoded by Android's own codec.
 */
public class Base64 {
	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
