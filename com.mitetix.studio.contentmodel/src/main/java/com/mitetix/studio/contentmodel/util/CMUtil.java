/*
 * Static helpers that answer content-model questions about DOM elements in the editor. getType
 * decides an element's namespace and name, mapping unqualified and XHTML elements to the HTML or
 * HTML5 namespace and letting registered type resolvers override. Tag lookups then go through the
 * tag library registry. Prefix helpers read or extend the namespace declarations of the element's
 * owner document through a fresh NamespaceResolver on each call. Per-project namespace
 * availability and listeners are delegated to the NamespaceManager singleton.
 */
package com.mitetix.studio.contentmodel.util;

import com.google.common.base.Strings;
import com.mitetix.studio.common.util.DOMModelUtil;
import com.mitetix.studio.common.util.FileTypeUtil;
import com.mitetix.studio.common.util.FileTypes;
import com.mitetix.studio.contentmodel.ElementInfo;
import com.mitetix.studio.contentmodel.NamespaceChangeListener;
import com.mitetix.studio.contentmodel.NamespaceConstants;
import com.mitetix.studio.contentmodel.NamespaceManager;
import com.mitetix.studio.contentmodel.TagInfo;
import com.mitetix.studio.contentmodel.Type;
import com.mitetix.studio.contentmodel.TypeResolver;
import com.mitetix.studio.contentmodel.plugin.TagLibraryRegistry;
import com.mitetix.studio.contentmodel.plugin.TypeResolverRegistry;
import com.mitetix.studio.contentmodel.taglib.ITag;
import com.mitetix.studio.contentmodel.taglib.TagLibrary;
import com.mitetix.studio.contentmodel.xmlns.NamespaceResolver;
import com.mitetix.studio.contentmodel.xmlns.NamespaceTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.wst.html.core.internal.contentmodel.HTMLCMDocumentFactory;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.document.DocumentTypeAdapter;
import org.eclipse.wst.xml.core.internal.modelquery.ModelQueryUtil;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings("restriction")
public class CMUtil {
	
	/**
	 * The prefix comes from the declarations of the node's owner document; with prefix "c" and tag
	 * "button" the result is "c:button", and with no declared prefix it is just "button".
	 */
	public static String 	getTagName (IDOMNode documentNode, ITag tag) {		
		String namespace = tag.getTagLibrary().getNamespace();		
		String prefix = getPrefixForUri(namespace,getOwnerDocument(documentNode));
		if (Strings.isNullOrEmpty(prefix)) {
			return tag.getName();
		}
		else {
			return prefix +":"+tag.getName();
		}
	}
	
	/**
	 * Same rule as the tag variant, but the namespace and local name come from the Type.
	 */
	public static String 	getTagName (Type type , IDOMNode documentNode) {		
		String namespace = type.getNamespaceUri();		
		String prefix = getPrefixForUri(namespace , getOwnerDocument(documentNode) );
		if (Strings.isNullOrEmpty(prefix)) {
			return type.getName();
		}
		else {
			return prefix +":"+type.getName();
		}
	}
	
	/**
	 * Returns null when no library is registered for the namespace, so callers must supply their
	 * own fallback.
	 */
	public static String getDefaultPrefix(String namespace) {
		TagLibrary tagLibrary = getTagLibrary(namespace);
		if (tagLibrary == null) {
			return null;
		}
		return tagLibrary.getDefaultPrefix();
	}

	public static TagLibrary getTagLibrary (String namespace) {
		return TagLibraryRegistry.instance().get(namespace);
	}
	
	/**
	 * Looks up by exact name only, regardless of the type's case-sensitivity flag, and returns
	 * null when the namespace has no registered library.
	 */
	public static ITag	getTag (Element element) { 
		Type type = getType(element);
		
		TagLibrary tagLibrary = TagLibraryRegistry.instance().get(type.getNamespaceUri());
		if (tagLibrary==null) {
			return null;
		}
		
		return tagLibrary.getTagByName(type.getName());
	}

	public static ITag	getTag (Type type) {
		return getTag(type.getNamespaceUri(), type.getName(),type.isCaseSensetive());
	}

	/**
	 * Case-insensitive lookup is used only when the caller passes false; a missing library yields
	 * null.
	 */
	public static ITag	getTag (String namespace, String tag, boolean caseSensetive) {
		TagLibrary tagLibrary = getTagLibrary(namespace);
		if (tagLibrary==null) {
			return null;
		}
		if (caseSensetive) {
			return tagLibrary.getTagByName(tag);
		}
		else {
			return tagLibrary.getTagByNameIgnoreCase(tag);
		}
	}

	public static ITag	getTag (String namespace, String tag) {
		return getTag(namespace, tag, true);
	}

	public static String getPrefixForUri(String namespaceURI, Document document) {
		NamespaceResolver resolver = new NamespaceResolver(document);
		return resolver.getNamespaceTable().getPrefixForUri(namespaceURI);
	}

	/**
	 * An existing prefix is reused; otherwise a unique one is declared in the document. With
	 * default "ui" and defined prefixes ui and ui1, the loop tries ui, ui1, then ui2, which is
	 * added as a declaration and returned.
	 */
	public static String getOrCreatePrefixForUri(String namespaceURI, Document document) {
		NamespaceResolver resolver = new NamespaceResolver(document);
		String prefix = resolver.getNamespaceTable().getPrefixForUri(namespaceURI);
		if (prefix!=null) {
			return prefix;
		}
		else {
			String defaultPrefix = getDefaultPrefix(namespaceURI);
			if (defaultPrefix==null) {
				// Libraries without a default prefix fall back to the literal base name "prefix",
				// numbered in the same way.
				defaultPrefix = "prefix";
			}
					
			prefix = defaultPrefix;
			List<String> definedPrefixes = resolver.getNamespaceTable().getDefinedPrefixes();
			int i = 1;
			while(definedPrefixes.contains(prefix)){
				prefix = defaultPrefix + i;
				i++;
			}

			resolver.addNamespaceDecl(namespaceURI, prefix);
			return prefix;
		}
	}

	public static void installNamespace(IProject project , Collection<String> namespaces) {
		NamespaceManager.instance().setAvaialableNamespaceURI(project, namespaces);
	}
	
	public static void removeNamespace(IProject project , String namespace) {
		NamespaceManager.instance().removeAvaialableNamespaceURI(project, namespace);
	}

	public static void addNamespace(IProject project , String namespace) {
		NamespaceManager.instance().addAvaialableNamespaceURI(project, namespace);
	}
	
	public static Collection<String> getAvailableNamespace(IProject project) {
		return NamespaceManager.instance().getAvailableNamespaceURI(project);
	}
	
	public static Collection<String> getAvailableNamespace(IDOMNode documentNode) {
		return NamespaceManager.instance().getAvailableNamespaceURI(documentNode);
	}

	public static void addNamespaceChangeListener(NamespaceChangeListener namespaceChangeListener , IProject project) {
		NamespaceManager.instance().addNamespaceChangeListener(namespaceChangeListener, project);
		
	}
	
	public static void removeNamespaceChangeListener(NamespaceChangeListener namespaceChangeListener , IProject project) {
		NamespaceManager.instance().removeNamespaceChangeListener(namespaceChangeListener, project);
	}
	
	/**
	 * Empty namespaces and the HTML namespace are always accepted, compared ignoring case; HTML5
	 * is accepted only in HTML5 documents. Any other namespace must appear exactly,
	 * case-sensitively, in the set available to the node's document.
	 */
	public static boolean isValidNamespace(String namespace, IDOMNode documentNode) {
		if (Strings.isNullOrEmpty(namespace)) {
			return true;
		}
		
		if (NamespaceConstants.HTML.equalsIgnoreCase(namespace)) {
			return true;
		}
		
		if (NamespaceConstants.HTML5.equalsIgnoreCase(namespace)) {
			return isHTML5Document(documentNode);
		}
		
		Collection<String> availableNamespace = getAvailableNamespace(documentNode);
		return availableNamespace.contains(namespace);
	}
	
	/**
	 * Non-HTML types need their namespace to be available to the document. HTML types pass in
	 * HTML5 documents, and otherwise only when the HTML content model knows their name.
	 */
	public static boolean isValidInDocument (Type type , IDOMNode documentNode) {
		if (!type.isHTML()) {
			Collection<String> availableNamespace = getAvailableNamespace(documentNode);
			if (!availableNamespace.contains(type.getNamespaceUri())) {
				return false;
			}
		}
		else {
			if (!isHTML5Document(documentNode) && !isValidHtmlTag(NamespaceConstants.HTML, type.getName())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * In XML documents the element's own namespace is used, with empty and XHTML namespaces mapped
	 * to HTML5 or HTML, and the type is flagged as an XML tag definition. In other documents every
	 * element counts as HTML or HTML5. Registered resolvers get the first say; the plain Type is
	 * only the fallback.
	 */
	public static Type getType (Element element) {
		String namespace;
		String name;
		boolean xmlTagDefinition = false;		
		
		IDOMDocument ownerDocument = (IDOMDocument) element.getOwnerDocument();
		boolean xmlDoc = isXmlDocument(ownerDocument);
		
		if (xmlDoc) {
			namespace = element.getNamespaceURI();
			
			if (Strings.isNullOrEmpty(namespace) || NamespaceConstants.XHTML.equals(namespace)) {
				namespace = isHTML5Document(ownerDocument)?NamespaceConstants.HTML5:NamespaceConstants.HTML;
			}
			name = element.getLocalName();
			xmlTagDefinition = true;
		}
		else {
			namespace = isHTML5Document(ownerDocument)?NamespaceConstants.HTML5:NamespaceConstants.HTML;
			name = element.getLocalName();
			isValidHtmlTag(namespace, name);
		}
		
		Type type = resolveType((IDOMElement)element, namespace);
		if (type != null) {
			return type;
		}

		type = new Type(namespace, name, xmlTagDefinition);
		
		return type;
	}
	
	/**
	 * Only resolvers registered for the namespaces available to the element are asked, and only
	 * those whose target namespaces include this one. The first non-null answer wins, so the order
	 * of the registry's collection decides ties.
	 */
	private static Type resolveType(IDOMElement element, String namespace) {
		Collection<TypeResolver> resolvers = TypeResolverRegistry.get(getAvailableNamespace(element));
		for (TypeResolver typeResolver : resolvers) {
			Collection<String> targetNamespace = typeResolver.getTargetNamespace();
			if (targetNamespace.contains(namespace)) {
				Type type = typeResolver.resolve(element);
				if (type != null ) {
					return type;
				}
			}
		}
		return null;
	}

	/**
	 * Documents without a document type adapter are treated as XML.
	 */
    public static boolean isXmlDocument (IDOMDocument document) {
	    DocumentTypeAdapter dtAdapter = (DocumentTypeAdapter) document.getAdapterFor(DocumentTypeAdapter.class);
	    if (dtAdapter == null) {
	      return true;
	    }
	    return dtAdapter.isXMLType();
	  }

    /**
     * A document counts as HTML5 only when its corresponding content-model document is named
     * exactly "HTML5"; a missing model document gives false.
     */
    private static boolean  isHTML5Document (IDOMNode documentNode) {
    	IDOMDocument ownerDocument = getOwnerDocument(documentNode);
		ModelQuery modelQuery = ModelQueryUtil.getModelQuery(ownerDocument);
		CMDocument correspondingCMDocument = modelQuery.getCorrespondingCMDocument(ownerDocument);
		if (correspondingCMDocument == null ) {
			return false;
		}

		if ("HTML5".equals(correspondingCMDocument.getNodeName())) {
			return true;
		}
		return false;
	}

	/**
	 * A Document's own getOwnerDocument returns null under the DOM specification, so a document
	 * node must be returned as itself.
	 */
	private static IDOMDocument getOwnerDocument(IDOMNode documentNode) {
		if (documentNode.getNodeType() == Node.DOCUMENT_NODE) {
            return ((IDOMDocument)documentNode);
        } else {
            return (IDOMDocument)documentNode.getOwnerDocument();
        }
	}
	
	/**
	 * Checks whether the HTML content model for the given doc type declares an element of that
	 * name.
	 */
	private static boolean isValidHtmlTag(String docType, String name) {
		CMDocument cmDocument = HTMLCMDocumentFactory.getCMDocument(docType);
		if (cmDocument.getElements().getNamedItem(name) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Offers every tag of each project namespace whose library exists and whose file types accept
	 * the parent's file, then adds the HTML or HTML5 tags, without a prefix, only for HTML files.
	 */
	public static List<TagInfo> getAvailableChildTags(IProject project, ITag parentTagType, IDOMNode parent) {
		IFile fileFor = DOMModelUtil.getFileFor (parent);
		
		List<TagInfo> result = new ArrayList<TagInfo>();
		Collection<String> availableNamespace = getAvailableNamespace(project);
		for (String namespace : availableNamespace) {
			TagLibrary tagLibrary = getTagLibrary(namespace);
			if (tagLibrary==null) {
				continue;
			}
			FileTypes fileType = tagLibrary.getFileType();
			if (!fileType.accept(fileFor)) {
				continue;
			}
			// Prefix falls back from the document's declared prefix to the library default, then
			// to "prefix"; unlike getOrCreatePrefixForUri, nothing is declared or numbered here.
			String prefix = getPrefixForUri(namespace, getOwnerDocument(parent));
			if (prefix==null) {
				prefix = tagLibrary.getDefaultPrefix();
			}
			if (prefix == null) {
			    prefix = "prefix";
			}
			Collection<ITag> tags = tagLibrary.getTags();
			for (ITag tag : tags) {
				result.add(new TagInfo(tag, prefix));
			}
		}
		
		if (FileTypeUtil.isHTMLFile(fileFor.getName())) {
			if (isHTML5Document(parent)) {
				TagLibrary tagLibrary = getTagLibrary(NamespaceConstants.HTML5);
				for (ITag tag : tagLibrary.getTags()) {
					result.add(new TagInfo(tag, null));
				}
			}
			else {
				TagLibrary tagLibrary = getTagLibrary(NamespaceConstants.HTML);
				for (ITag tag : tagLibrary.getTags()) {
					result.add(new TagInfo(tag, null));
				}
			}
		}
		return result;
	}

	/**
	 * The table reflects the declarations of the node's owner document, read through a new
	 * resolver at the time of the call.
	 */
	public static NamespaceTable getNamespaceTable(Node targetNode) {
		IDOMDocument ownerDocument = getOwnerDocument((IDOMNode) targetNode);
		NamespaceResolver resolver = new NamespaceResolver(ownerDocument);
		return resolver.getNamespaceTable();
	}

	/**
	 * Elements with no known tag are treated as accepting style properties.
	 */
	public static boolean hasCSSStyleProperty(Element element) {
		Type type = getType(element);
		ITag tag = getTag(type);
		if (tag==null) {
			return true;
		}
		return tag.hasStyleProperty();
	}

	public static boolean isHTMLNamespace(String namespace) {
		if (NamespaceConstants.HTML.equals(namespace) || NamespaceConstants.HTML5.equals(namespace)) {
			return true;
		}
		return false;
	}

	/**
	 * Every element of a non-XML document counts as HTML; in XML documents only unqualified or
	 * XHTML-namespaced elements do.
	 */
	public static boolean isHTML(Element element) {
		IDOMDocument ownerDocument = getOwnerDocument((IDOMNode) element);
		boolean xmlDocument = isXmlDocument(ownerDocument);
		if (!xmlDocument) {
			return true;
		}
		String namespaceURI = element.getNamespaceURI();
		if (Strings.isNullOrEmpty(namespaceURI) || NamespaceConstants.XHTML.equals(namespaceURI)) {
			return true;
		}
		return false;
	}

	/**
	 * Splits at the first colon: "c:button" gives "c", and a name without a colon gives "".
	 */
	public static String getPrefix(Node element) {
		String nodeName = element.getNodeName();
		String prefix = "";
		int i = nodeName.indexOf(":");
		if (i!=-1) {
			prefix = nodeName.substring(0,i);
		}
		return prefix;
	}
	
	/**
	 * Splits at the first colon, so "a:b:c" gives prefix "a" and local name "b:c"; an unprefixed
	 * name keeps an empty prefix.
	 */
	public static ElementInfo getElementInfo(Element element) {
		String nodeName = element.getNodeName();
		String prefix = "";
		String localName ;
		int i = nodeName.indexOf(":");
		if (i!=-1) {
			localName =  nodeName.substring(i+1);
			prefix = nodeName.substring(0,i);
		}
		else {
			localName = nodeName;
		}
		return new ElementInfo(prefix,localName);
	}
}
