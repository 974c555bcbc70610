/*
 * Maps each namespace URI to its declaration, so a URI holds at most one prefix. Lookup by URI is
 * a direct map access, while lookup by prefix scans the entries. Only code in this package can
 * create and fill a table.
 */
package com.mitetix.studio.contentmodel.xmlns;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Namespace declarations keyed by their URI.
 */
public class NamespaceTable {

	/**
	 * A later add for the same URI replaces the earlier prefix.
	 */
	private Map<String, Namespace> table = new HashMap<>();

	NamespaceTable() {
	}

	public List<String> getDefinedUris() {
		return new ArrayList<String>(table.keySet());
	}

	public String getPrefixForUri(final String nsUri) {
		Namespace namespace = table.get(nsUri);
		return namespace != null ? namespace.getPrefix() : null;
	}

	/**
	 * HashMap order is unspecified, so when two URIs share a prefix, either URI may be returned.
	 * The default namespace is found with "". A null prefix throws NullPointerException.
	 */
	public String getUriForPrefix(final String prefix) {
		final Set<Map.Entry<String, Namespace>> entrySet = table.entrySet();
		for (final Iterator<Map.Entry<String, Namespace>> iterator = entrySet.iterator(); iterator.hasNext();) {
			final Map.Entry<String, Namespace> entry = iterator.next();
			if (prefix.equals(entry.getValue().getPrefix())) {
				return entry.getKey();
			}
		}
		return null;
	}

	void add(final Namespace namespace) {
		table.put(namespace.getUri(), namespace);
	}

	public boolean isDefinedForUri(String nsUri) {
		return table.get(nsUri) != null ? true : false;
	}

	/**
	 * Holds one prefix per URI in map order, and repeats any prefix that is bound to several URIs.
	 */
	public List<String> getDefinedPrefixes() {
		List<String> prefixes = new ArrayList<>();
		final Collection<Namespace> values = table.values();
		for (final Namespace namespace : values) {
			prefixes.add(namespace.getPrefix());
		}
		return prefixes;
	}

}
