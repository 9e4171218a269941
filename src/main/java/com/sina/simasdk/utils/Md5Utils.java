/*
 * Computes MD5 digests of strings or bytes and writes them out as lowercase hex. One shared
 * MessageDigest is created when the class loads; if MD5 is not available it stays null, and every
 * md5 call returns null.
 */
package com.sina.simasdk.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	private static MessageDigest digest = null;
	private static String tag = "b";
	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e(tag, "MessageDigest.init.Exception : " + e.getMessage());
		}
	}

	public static String md5(String string) {
		if (string != null)
			return md5(string.getBytes());
		return null;
	}

	public static String md5(byte[] data) {
		if (digest != null && data != null) {
			// The shared digest keeps state between calls, so reset, update and digest run under
			// the class lock to keep threads from mixing their inputs.
			synchronized (Md5Utils.class) {
				digest.reset();
				digest.update(data);
				byte[] md5 = digest.digest();
				return bytesToHex(md5, null);
			}
		}
		return null;
	}

	public static String bytesToHex(byte[] data, String delimiter) {
		if (data != null) {
			StringBuffer buffer = new StringBuffer();
			boolean head = true;

			for (int i = 0; i < data.length; ++i) {
				// The delimiter goes between bytes only, never before the first one.
				if (delimiter != null && head == false) {
					buffer.append(delimiter);
				} else {

					head = false;
				}
				// Masking with 255 turns a signed byte into 0 to 255: byte -1 gives ff, and byte 5
				// gives 5, which is padded to 05.
				String hex = Integer.toHexString(255 & data[i]);
				if (hex.length() < 2) {
					buffer.append(0);
				}
				buffer.append(hex);

			}
			return buffer.toString();
		}
		return null;
	}
}
