/*
 * Stand-in for WST HTML's org.eclipse.wst.html.core.internal.contentmodel.HTMLCMDocumentFactory
 * (Debian packages no org.eclipse.wst.html.core): builds the "HTML" and "HTML5" content models
 * with wst.xml.core's contentmodel.basic classes from a compact table of common elements.
 */
package org.eclipse.wst.html.core.internal.contentmodel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.wst.xml.core.internal.contentmodel.CMAttributeDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDataType;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMGroup;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.basic.CMAttributeDeclarationImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.basic.CMDataTypeImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.basic.CMDocumentImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.basic.CMElementDeclarationImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.basic.CMGroupImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.basic.CMNamedNodeMapImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.basic.CMNodeListImpl;

/**
 * The table declares only a subset of the elements and attributes, so content assist and
 * validation see far fewer than with WST's factory, whose HTML model declares every HTML 4.01
 * element, object and frameset among them.
 */
@SuppressWarnings("restriction")
public class HTMLCMDocumentFactory {

	private static final String INLINE = "a b br button code em i img input label select span strong textarea audio canvas video";
	private static final String BLOCK = "div p h1 h2 h3 h4 h5 h6 ul ol dl pre hr table form iframe article footer header nav section";
	private static final String CORE = "id:ID class style title lang dir:ltr|rtl";
	private static final String EVENTS = "onclick:EVENT ondblclick:EVENT onmousedown:EVENT onmouseup:EVENT onmouseover:EVENT "
			+ "onmouseout:EVENT onkeydown:EVENT onkeyup:EVENT onkeypress:EVENT";

	/**
	 * name, content type, children (%inline, %block, %flow = both), attributes ("name" CDATA, "name:TYPE",
	 * "name:a|b" ENUM, a trailing "!" = required; %attrs = core attributes and events), prohibited
	 * ancestors, "5" for HTML5-only elements.
	 */
	private static final String[][] ELEMENTS = {
		{ "html", "ELEMENT", "head body", "lang dir:ltr|rtl", "", "" },
		{ "head", "ELEMENT", "title meta link script style base", "", "", "" },
		{ "title", "PCDATA", "", "", "", "" },
		{ "meta", "EMPTY", "", "name content! http-equiv charset", "", "" },
		{ "link", "EMPTY", "", "href:URI rel type media", "", "" },
		{ "base", "EMPTY", "", "href:URI target", "", "" },
		{ "script", "PCDATA", "", "src:URI type charset defer:BOOLEAN async:BOOLEAN", "", "" },
		{ "style", "PCDATA", "", "type media", "", "" },
		{ "body", "MIXED", "%flow script", "%attrs bgcolor:COLOR text:COLOR onload:EVENT onunload:EVENT", "", "" },
		{ "div", "MIXED", "%flow", "%attrs align:left|center|right|justify", "", "" },
		{ "span", "MIXED", "%inline", "%attrs", "", "" },
		{ "p", "MIXED", "%inline", "%attrs align:left|center|right|justify", "", "" },
		{ "h1", "MIXED", "%inline", "%attrs", "", "" },
		{ "h2", "MIXED", "%inline", "%attrs", "", "" },
		{ "h3", "MIXED", "%inline", "%attrs", "", "" },
		{ "h4", "MIXED", "%inline", "%attrs", "", "" },
		{ "h5", "MIXED", "%inline", "%attrs", "", "" },
		{ "h6", "MIXED", "%inline", "%attrs", "", "" },
		{ "pre", "MIXED", "%inline", "%attrs", "", "" },
		{ "a", "MIXED", "%inline", "%attrs href:URI name target rel", "a", "" },
		{ "b", "MIXED", "%inline", "%attrs", "", "" },
		{ "i", "MIXED", "%inline", "%attrs", "", "" },
		{ "em", "MIXED", "%inline", "%attrs", "", "" },
		{ "strong", "MIXED", "%inline", "%attrs", "", "" },
		{ "code", "MIXED", "%inline", "%attrs", "", "" },
		{ "br", "EMPTY", "", "id:ID class style title", "", "" },
		{ "hr", "EMPTY", "", "%attrs", "", "" },
		{ "img", "EMPTY", "", "%attrs src:URI! alt! width height usemap:URI ismap:BOOLEAN", "", "" },
		{ "ul", "ELEMENT", "li", "%attrs", "", "" },
		{ "ol", "ELEMENT", "li", "%attrs start type:1|a|A|i|I", "", "" },
		{ "li", "MIXED", "%flow", "%attrs value", "", "" },
		{ "dl", "ELEMENT", "dt dd", "%attrs", "", "" },
		{ "dt", "MIXED", "%inline", "%attrs", "", "" },
		{ "dd", "MIXED", "%flow", "%attrs", "", "" },
		{ "table", "ELEMENT", "caption thead tbody tr", "%attrs border width cellpadding cellspacing bgcolor:COLOR", "", "" },
		{ "caption", "MIXED", "%inline", "%attrs", "", "" },
		{ "thead", "ELEMENT", "tr", "%attrs", "", "" },
		{ "tbody", "ELEMENT", "tr", "%attrs", "", "" },
		{ "tr", "ELEMENT", "th td", "%attrs bgcolor:COLOR", "", "" },
		{ "th", "MIXED", "%flow", "%attrs colspan rowspan headers:IDREFS", "", "" },
		{ "td", "MIXED", "%flow", "%attrs colspan rowspan headers:IDREFS bgcolor:COLOR", "", "" },
		{ "form", "ELEMENT", "%block", "%attrs action:URI! method:get|post enctype name target onsubmit:EVENT onreset:EVENT", "form", "" },
		{ "input", "EMPTY", "", "%attrs type:text|password|checkbox|radio|submit|reset|file|hidden|image|button name value "
				+ "checked:BOOLEAN disabled:BOOLEAN readonly:BOOLEAN size maxlength src:URI alt onchange:EVENT", "", "" },
		{ "button", "MIXED", "%inline", "%attrs name value type:button|submit|reset disabled:BOOLEAN", "a button form label", "" },
		{ "select", "ELEMENT", "option", "%attrs name size multiple:BOOLEAN disabled:BOOLEAN onchange:EVENT", "", "" },
		{ "option", "PCDATA", "", "%attrs selected:BOOLEAN disabled:BOOLEAN label value", "", "" },
		{ "textarea", "PCDATA", "", "%attrs name rows! cols! disabled:BOOLEAN readonly:BOOLEAN onchange:EVENT", "", "" },
		{ "label", "MIXED", "%inline", "%attrs for:IDREFS", "label", "" },
		{ "iframe", "MIXED", "%flow", "%attrs src:URI name width height frameborder:1|0 scrolling:yes|no|auto", "", "" },
		{ "section", "MIXED", "%flow", "%attrs", "", "5" },
		{ "article", "MIXED", "%flow", "%attrs", "", "5" },
		{ "nav", "MIXED", "%flow", "%attrs", "", "5" },
		{ "header", "MIXED", "%flow", "%attrs", "header footer", "5" },
		{ "footer", "MIXED", "%flow", "%attrs", "header footer", "5" },
		{ "canvas", "MIXED", "%inline", "%attrs width height", "", "5" },
		{ "video", "MIXED", "source", "%attrs src:URI poster:URI controls:BOOLEAN autoplay:BOOLEAN loop:BOOLEAN width height", "", "5" },
		{ "audio", "MIXED", "source", "%attrs src:URI controls:BOOLEAN autoplay:BOOLEAN loop:BOOLEAN", "", "5" },
		{ "source", "EMPTY", "", "src:URI! type media", "", "5" },
	};

	private static final Map<String, CMDocument> documents = new HashMap<String, CMDocument>();

	/**
	 * "HTML" or "HTML5" (the latter adds the HTML5-only elements); null for any other name.
	 */
	public static synchronized CMDocument getCMDocument(String docType) {
		if (!"HTML".equals(docType) && !"HTML5".equals(docType)) {
			return null;
		}
		CMDocument document = documents.get(docType);
		if (document == null) {
			document = createDocument(docType);
			documents.put(docType, document);
		}
		return document;
	}

	private static CMDocument createDocument(final String docType) {
		CMDocumentImpl document = new CMDocumentImpl(null) {
			@Override
			public String getNodeName() {
				return docType;
			}
		};
		CMNamedNodeMapImpl elements = (CMNamedNodeMapImpl) document.getElements();
		boolean html5 = "HTML5".equals(docType);
		for (String[] row : ELEMENTS) {
			if (html5 || row[5].isEmpty()) {
				elements.put(new ElementDeclaration(document, row[0], contentType(row[1])));
			}
		}
		for (String[] row : ELEMENTS) {
			ElementDeclaration element = (ElementDeclaration) elements.getNamedItem(row[0]);
			if (element == null) {
				continue;
			}
			CMNodeListImpl children = new CMNodeListImpl();
			for (String child : split(row[2].replace("%flow", "%block %inline").replace("%block", BLOCK).replace("%inline", INLINE))) {
				if (elements.getNamedItem(child) != null) {
					children.add(elements.getNamedItem(child));
				}
			}
			if (children.getLength() > 0) {
				element.setContent(new CMGroupImpl(children, CMGroup.CHOICE));
			}
			for (String attribute : split(row[3].replace("%attrs", CORE + " " + EVENTS))) {
				element.getAttributeMap().put(attribute(attribute));
			}
			for (String ancestor : split(row[4])) {
				if (elements.getNamedItem(ancestor) != null) {
					element.prohibitedAncestors.put(elements.getNamedItem(ancestor));
				}
			}
		}
		return document;
	}

	private static int contentType(String name) {
		switch (name) {
		case "EMPTY":
			return CMElementDeclaration.EMPTY;
		case "PCDATA":
			return CMElementDeclaration.PCDATA;
		case "ELEMENT":
			return CMElementDeclaration.ELEMENT;
		default:
			return CMElementDeclaration.MIXED;
		}
	}

	private static CMAttributeDeclaration attribute(String spec) {
		int usage = CMAttributeDeclaration.OPTIONAL;
		if (spec.endsWith("!")) {
			usage = CMAttributeDeclaration.REQUIRED;
			spec = spec.substring(0, spec.length() - 1);
		}
		int colon = spec.indexOf(':');
		String name = colon < 0 ? spec : spec.substring(0, colon);
		String type = colon < 0 ? CMDataType.CDATA : spec.substring(colon + 1);
		CMDataType dataType = type.contains("|")
				? new CMDataTypeImpl(CMDataType.ENUM, type.split("\\|"))
				: new CMDataTypeImpl(type, (String) null);
		return new CMAttributeDeclarationImpl(name, usage, dataType);
	}

	private static String[] split(String list) {
		return list.trim().isEmpty() ? new String[0] : list.trim().split("\\s+");
	}

	private static class ElementDeclaration extends CMElementDeclarationImpl implements HTMLPropertyDeclaration {

		private final int contentType;

		private final CMNamedNodeMapImpl prohibitedAncestors = new CMNamedNodeMapImpl();

		ElementDeclaration(CMDocument document, String name, int contentType) {
			super(document, name);
			this.contentType = contentType;
		}

		@Override
		public int getContentType() {
			return contentType;
		}

		@Override
		public CMNamedNodeMap getProhibitedAncestors() {
			return prohibitedAncestors;
		}
	}
}
