package com.mitetix.studio.common.util;

public class FileTypeUtil {

	/**
	 * By file name extension, ignoring case: .html, .htm and .xhtml.
	 */
	public static boolean isHTMLFile(String name) {
		// "Index.HTML" matches. ".xhtml" needs its own test because "page.xhtml" does not end with
		// ".html".
		String lower = name.toLowerCase();
		return lower.endsWith(".html") || lower.endsWith(".htm") || lower.endsWith(".xhtml");
	}
}
