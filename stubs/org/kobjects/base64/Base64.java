package org.kobjects.base64;

/**
 * Stand-in for kSOAP2's Base64, which can't be had here: it hands on to the platform's decoder.
 */
public class Base64 {

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
