/*
 * Shared namespace keys: the XHTML namespace URI and the HTML and HTML5 names.
 */
package com.mitetix.studio.contentmodel;

public class NamespaceConstants {
	public static final String XHTML = "http://www.w3.org/1999/xhtml";

	public static final String HTML = "HTML";

	public static final String HTML5 = "HTML5";
}
