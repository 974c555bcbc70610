package com.mitetix.studio.sse.ui.contentassist;

import com.mitetix.studio.common.util.DOMModelUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.ui.internal.contentassist.ContentAssistUtils;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;
import org.eclipse.wst.xml.ui.internal.contentassist.AbstractContentAssistProcessor;
import org.w3c.dom.Node;

/**
 * Works out the context of a completion request for XHTMLContentAssistProcessor; the region work
 * is handed on to WST's XML content assist processor.
 */
@SuppressWarnings("restriction")
public class ContentAssistHelper {

	/** Opens WST's protected region helpers, none of which read its viewer. */
	private static class WSTRegions extends AbstractContentAssistProcessor {
		ITextRegion nameRegion(IStructuredDocumentRegion sdRegion) {
			return getNameRegion(sdRegion);
		}

		ITextRegion completionRegion(int offset, Node node) {
			return getCompletionRegion(offset, node);
		}

		String matchString(IStructuredDocumentRegion sdRegion, ITextRegion region, int offset) {
			return getMatchString(sdRegion, region, offset);
		}
	}

	/**
	 * One shared instance serves all calls, and it is never given a viewer.
	 */
	private static final WSTRegions WST = new WSTRegions();

	public static ITextRegion getNameRegion(IStructuredDocumentRegion sdRegion) {
		return WST.nameRegion(sdRegion);
	}

	/**
	 * The node the completion works on: a text node gives its element.
	 */
	public static IDOMNode getXmlNode(IDOMNode cursor) {
		Node node = cursor;
		// Climbs only over text nodes, so a cursor in the text of a p element yields that element.
		// A text node without a parent is returned as it is, and null stays null.
		while (node != null && node.getNodeType() == Node.TEXT_NODE && node.getParentNode() != null) {
			node = node.getParentNode();
		}
		return (IDOMNode) node;
	}

	public static ITextRegion getCompletionRegion(int offset, IDOMNode node) {
		// A null node gives null without calling WST.
		return node == null ? null : WST.completionRegion(offset, node);
	}

	/**
	 * The text typed in the region up to the cursor; in an attribute value without its opening
	 * quote.
	 */
	public static String getMatchString(IStructuredDocumentRegion sdRegion, ITextRegion region, int offset) {
		String match = WST.matchString(sdRegion, region, offset);
		// Drops only the first character, and only when it is a quote, so typing "ab gives ab. The
		// length check keeps charAt off an empty match.
		if (region != null && region.getType() == DOMRegionContext.XML_TAG_ATTRIBUTE_VALUE && match.length() > 0
				&& (match.charAt(0) == '"' || match.charAt(0) == '\'')) {
			match = match.substring(1);
		}
		return match;
	}

	public static IProject getCurrentProject(ITextViewer viewer, int offset) {
		IDOMNode node = (IDOMNode) ContentAssistUtils.getNodeAt(viewer, offset);
		// No node at the offset means no project.
		return node == null ? null : DOMModelUtil.getProjectFor(node);
	}
}
