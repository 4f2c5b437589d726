/*
 * Static string helpers used when building and cleaning request text: tag and bracket stripping,
 * upper-casing, an emptiness test, {n} placeholder filling and server-base substitution for URLs.
 */
package com.dranonex.android.busanbus.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	public static String delHtmlTag(String contents) {

		// Matches any <…> with no angle brackets inside, so "<b>Hi</b> " becomes "Hi".
		String regxpForHtml = "\\<(\\/?)(\\w+)*([^<>]*)>";
		Pattern p = Pattern.compile(regxpForHtml);
		Matcher m = p.matcher(contents);
		contents = m.replaceAll("");
		return contents.trim();
	}

	public static String upperCase(String sString) {
		String sTmp = "";
		int iSize = sString.length();

		for(int i = 0; i < iSize; i++) {
			// Lower-case characters are upper-cased one at a time; all other characters are copied
			// unchanged.
			if(Character.isLowerCase(sString.charAt(i))) {
				sTmp = sTmp + Character.toUpperCase(sString.charAt(i));
			} else{
				sTmp = sTmp + sString.charAt(i);
			}
		}

		return sTmp;
	}
	
	public static String delBraket(String str) {

		String regxpForHtml = "[()]";
		Pattern p = Pattern.compile(regxpForHtml);
		Matcher m = p.matcher(str);
		str = m.replaceAll("");
		return str.trim();
	}

	/**
	 * null and "" give false; whitespace-only text gives true.
	 */
	public static boolean isNotEmpty(String value) {
		if( value == null) {
			return false;
		}
		
		if (value.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	public static String format(String text, Object... params) {
		String result = text;
		for (int i = 0; i < params.length; i++) {
			// Every occurrence of {i} is replaced, and placeholders with no matching parameter
			// stay in the text.
			result = result.replace("{" + i + "}", Convert.ToString(params[i]));
		}

		return result;
	}

	/**
	 * With the system property busanbus.server set (a base such as http://127.0.0.1:8080), the
	 * scheme and host of url are replaced by it; unset, url stays as given.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("busanbus.server");
		if (server == null || server.equals("")) {
			return url;
		}
		// The path starts at the first '/' after "://"; if there is none, only the server base is
		// returned.
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}
}
