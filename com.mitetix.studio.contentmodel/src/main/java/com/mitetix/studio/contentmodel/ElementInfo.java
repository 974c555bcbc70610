package com.mitetix.studio.contentmodel;

/**
 * The prefix (empty when none) and local name of an element's qualified name.
 */
public class ElementInfo {

	private String prefix;

	private String localName;

	/**
	 * Values are stored as given, with no null check or splitting.
	 */
	public ElementInfo(String prefix, String localName) {
		this.prefix = prefix;
		this.localName = localName;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getLocalName() {
		return localName;
	}
}
