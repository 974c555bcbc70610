package com.mitetix.studio.common.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Static helpers over W3C DOM elements.
 */
public class DOMUtil {

	/**
	 * The property named by a complex property element: "icon" for &lt;Button.icon&gt; or
	 * &lt;ui:Button.icon&gt;; null when the tag name has no '.'.
	 */
	public static String getComplexAttributeName(Element element) {
		String tagName = element.getTagName();
		int i = tagName.lastIndexOf('.');
		return i < 0 ? null : tagName.substring(i + 1);
	}

	/**
	 * The direct child elements, in document order.
	 */
	public static List<Element> getChildElements(Element element) {
		List<Element> children = new ArrayList<Element>();
		// Text, comment and other non-element children are skipped; an element without child
		// elements gives an empty list.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				children.add((Element) child);
			}
		}
		return children;
	}
}
