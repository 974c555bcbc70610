/*
 * Builds two shared tag libraries when the class loads, one for HTML and one for HTML5, by turning
 * every element declaration in WST's content model documents into a CMElementTag. Each library is
 * keyed by the matching NamespaceConstants name, which also selects the content model document.
 */
package com.mitetix.studio.contentmodel.html;

import com.mitetix.studio.contentmodel.NamespaceConstants;
import com.mitetix.studio.contentmodel.taglib.ITag;
import com.mitetix.studio.contentmodel.taglib.TagLibrary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.wst.html.core.internal.contentmodel.HTMLCMDocumentFactory;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;

public class HTMLTagLibrary {
	
	public static final TagLibrary HTML;
	
	public static final TagLibrary HTML5;

	static{
		// each library is built from its own content model
		CMDocument document = HTMLCMDocumentFactory.getCMDocument(NamespaceConstants.HTML);
		List<ITag> tags = createTags(document);
		HTML = new TagLibrary(NamespaceConstants.HTML, null, "org.eclipse.wst.html.core.htmlsource", tags);
		document = HTMLCMDocumentFactory.getCMDocument(NamespaceConstants.HTML5);
		tags = createTags(document);
		HTML5 = new TagLibrary(NamespaceConstants.HTML5, null, "org.eclipse.wst.html.core.htmlsource", tags);
	}
	
	/**
	 * Tags follow the document's element iteration order; the cast assumes the element map holds
	 * only element declarations.
	 */
	private static List<ITag> createTags(CMDocument document){
		CMNamedNodeMap elements = document.getElements();
		List<ITag> tags = new ArrayList<ITag>(elements.getLength());
		for (Iterator<CMNode> iterator = elements.iterator(); iterator.hasNext();){
			CMElementDeclaration elementDecl = (CMElementDeclaration)iterator.next();
			tags.add(new CMElementTag(elementDecl));
		}
		return tags;
	}
}
