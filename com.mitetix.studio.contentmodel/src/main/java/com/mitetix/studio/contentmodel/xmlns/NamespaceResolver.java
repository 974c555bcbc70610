/*
 * Collects the namespace declarations found on the DOM root element into a NamespaceTable, and can
 * add a prefixed declaration to that root. Only the root element's attributes are read;
 * declarations on nested elements are not.
 */
package com.mitetix.studio.contentmodel.xmlns;

import com.google.common.base.Strings;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class NamespaceResolver {

	private Document document;

	public NamespaceResolver(Document document) {
		this.document = document;
	}

	public NamespaceTable getNamespaceTable() {
		final NamespaceTable namespaceTable = new NamespaceTable();
		final Element root = getRootElement();
		// A document without a root element yields an empty table.
		if (root != null) {
			final NamedNodeMap attrs = root.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				final Attr attr = (Attr) attrs.item(i);
				// Declarations with an empty value, such as xmlns="", are skipped.
				if (Strings.isNullOrEmpty(attr.getNodeValue()) == false) {
					// getPrefix and getLocalName only carry values on namespace-aware DOM nodes;
					// for xmlns:a="u" the prefix is "a".
					if ("xmlns".equals(attr.getPrefix())) {
						namespaceTable.add(new Namespace(attr.getNodeValue(), attr.getLocalName()));
					} else if ("xmlns".equals(attr.getName())) {
						namespaceTable.add(new Namespace(attr.getNodeValue(), ""));
					}
				}
			}
		}
		return namespaceTable;
	}

	private Element getRootElement() {
		return document.getDocumentElement();
	}

	/**
	 * For example, uri "u" and prefix "a" produce xmlns:a="u" on the root element.
	 */
	public void addNamespaceDecl(String uri, String prefix) {
		Element rootElement = getRootElement();
		rootElement.setAttribute("xmlns:" + prefix, uri);
	}

}
