package com.mitetix.studio.contentmodel.xmlns;

/**
 * One namespace declaration: its URI and prefix, the empty string for the default namespace.
 */
public class Namespace {

	private String uri;

	private String prefix;

	/**
	 * Neither value is checked, so a null uri or prefix is stored as given.
	 */
	public Namespace(String uri, String prefix) {
		this.uri = uri;
		this.prefix = prefix;
	}

	public String getUri() {
		return uri;
	}

	public String getPrefix() {
		return prefix;
	}
}
