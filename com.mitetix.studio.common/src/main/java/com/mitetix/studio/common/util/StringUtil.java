package com.mitetix.studio.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers for content assist, tag metadata and generated names.
 */
public class StringUtil {

	/**
	 * Splits at each separator, trimming the parts when asked; empty parts are left out and the
	 * list may be changed by the caller.
	 */
	public static List<String> split(String str, String separator, boolean trim) {
		List<String> result = new ArrayList<String>();
		if (str == null) {
			return result;
		}
		int start = 0;
		// start may reach str.length(), so a trailing separator gives an empty last part that is
		// dropped; "a,,b," with "," gives [a, b].
		while (start <= str.length()) {
			int end = str.indexOf(separator, start);
			if (end < 0) {
				end = str.length();
			}
			String part = str.substring(start, end);
			if (trim) {
				part = part.trim();
			}
			if (!part.isEmpty()) {
				result.add(part);
			}
			// Skips the whole separator, so multi-character separators work, e.g. "a::b" with "::"
			// gives [a, b].
			start = end + separator.length();
		}
		return result;
	}

	/**
	 * True when the characters of match appear in text in the same order, ignoring case: "btn"
	 * matches "button".
	 */
	public static boolean isSimilarMatch(String text, String match) {
		if (text == null || match == null) {
			return false;
		}
		String lowerText = text.toLowerCase();
		int index = 0;
		for (char c : match.toLowerCase().toCharArray()) {
			// Each character is searched after the previous hit, so order matters: "nbt" doesn't
			// match "button".
			index = lowerText.indexOf(c, index);
			if (index < 0) {
				return false;
			}
			// Moves past the hit, so a repeated character needs a second occurrence: "tt" matches
			// "button" but "ttt" doesn't.
			index++;
		}
		return true;
	}

	/**
	 * Replaces each character that may not stand at its place in a JavaScript identifier with "_",
	 * e.g. "My-scene" gives "My_scene".
	 */
	public static String convertIllegalIdCharToUnderline(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Java identifier rules decide, so a leading digit is replaced too: "1a" gives "_a".
			boolean legal = i == 0 ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c);
			sb.append(legal ? c : '_');
		}
		return sb.toString();
	}

	/**
	 * Only the first character changes: "fooBar" gives "FooBar"; null and "" come back unchanged.
	 */
	public static String toUpperCaseFirstChar(String str) {
		if (str == null || str.isEmpty()) {
			return str;
		}
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}
}
