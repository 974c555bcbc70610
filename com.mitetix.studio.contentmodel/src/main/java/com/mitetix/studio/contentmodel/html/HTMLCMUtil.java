package com.mitetix.studio.contentmodel.html;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class HTMLCMUtil {

	/**
	 * Matching is case sensitive, so "BR" or "Img" is not found and counts as able to have
	 * children.
	 */
	private static final Set<String> VOID_ELEMENTS = new HashSet<String>(Arrays.asList("area", "base", "br", "col",
			"embed", "hr", "img", "input", "keygen", "link", "meta", "param", "source", "track", "wbr"));

	/**
	 * False for HTML's void elements, given in lower case, such as br or img.
	 */
	public static boolean canHaveChildren(String elementName) {
		return !VOID_ELEMENTS.contains(elementName);
	}
}
