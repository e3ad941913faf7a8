/*
 * Percent-encodes characters in the part of a URL after its first '?' that are non-ASCII or in a
 * small reserved set; the part before it and all other characters, including '%', '=' and '&',
 * stay as they are.
 */
package com.gm.plsUtil;

import java.nio.charset.Charset;

public class HttpUrlEncoder {
	public static String encode(String url) {
		int firstQuestionPos = url.indexOf("?");
		if(firstQuestionPos == -1){
			return url;
		}
		StringBuilder resultStr = new StringBuilder(url.substring(0, firstQuestionPos + 1));
		String  queryStr= url.substring(firstQuestionPos + 1);
		for (char ch : queryStr.toCharArray()) {
			if (isUnsafe(ch)) {
				// Each such char becomes its UTF-8 bytes in hex, so a space gives %20 and 'é'
				// gives %C3%A9.
				for (byte b : String.valueOf(ch).getBytes(Charset.forName("UTF-8"))) {
					resultStr.append('%');
					resultStr.append(toHex((b & 0xFF) / 16));
					resultStr.append(toHex((b & 0xFF) % 16));
				}
			} else {
				resultStr.append(ch);
			}
		}
		return resultStr.toString();
	}

	private static char toHex(int ch) {
		return (char) (ch < 10 ? '0' + ch : 'A' + ch - 10);
	}

	private static boolean isUnsafe(char ch) {
		if (ch > 127 || ch < 0)
			return true;
		return " $+,/:;?@<>#".indexOf(ch) >= 0;
	}
}
