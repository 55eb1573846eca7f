package com.alvara.automaster.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * True for null, "" and text that holds only whitespace.
	 */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
}
