/*
 * Hashes strings to lowercase hex: getSign wraps the body in three MD5 passes with the
 * SpUtil.getFqAppKey value mixed in, and SHA and Md5 each turn the digest bytes into two hex
 * digits per byte.
 */
package com.dalvibex.international.sdk.utils;

import android.annotation.SuppressLint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressLint("TrulyRandom")
public class DesTool {
	/**
	 * 3次签名：md5(md5(md5(参数) + 秘钥))
	 */
	public static String getSign(String body) {
		// The key is appended to the hex of the first hash, not to the raw body, and the outer MD5
		// is taken of the second hex string.
		return Md5(Md5(Md5(body) + SpUtil.getFqAppKey()));

	}

	/**
	 * SHA加密
	 */
	public static String SHA(String inStr) {
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("SHA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		byte[] byteArray = inStr.getBytes();
		byte[] digest = sha.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			// Masking maps a signed byte into 0..255, e.g. -1 becomes 255 and prints as ff; values
			// below 16 get a leading 0 so every byte is two characters.
			int val = digest[i] & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();

	}

	/**
	 * MD5加密
	 */
	public static String Md5(String value) {
		StringBuffer stringBuffer = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(value.getBytes());
			byte[] ba = md.digest();
			stringBuffer = new StringBuffer();
			for (int i = 0; i < ba.length; i++) {
				int num = ba[i];
				if (num < 0)
					num += 256;
				if (num < 16)
					stringBuffer.append("0");

				stringBuffer.append(Integer.toHexString(num));
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return stringBuffer.toString();
	}
}
