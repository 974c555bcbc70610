/*
 * Adapts a WST element declaration to ITag. The constructor computes the name, description, child
 * rules, properties and prohibited ancestors once. Names are lowercased throughout, so lookups
 * must use lowercase names. The owning TagLibrary is attached afterwards through setTagLibrary,
 * and getNamespace reads through it, so that call must come first. Required parents, preferred
 * children and required ancestors stay immutable empty lists, since nothing here sets them.
 */
package com.mitetix.studio.contentmodel.html;

import com.mitetix.studio.contentmodel.taglib.AllowedChildren;
import com.mitetix.studio.contentmodel.taglib.IProperty;
import com.mitetix.studio.contentmodel.taglib.ITag;
import com.mitetix.studio.contentmodel.taglib.TagLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.wst.html.core.internal.contentmodel.HTMLPropertyDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMAttributeDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMContent;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMGroup;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNodeList;

public class CMElementTag implements ITag{

	private String name;
	
	private List<IProperty> properties;
	
	private AllowedChildren allowedChildren;
	
	private List<String> allowedChildFamilies;
	
	private String description;
	
	private boolean hasStyleProperty;
	
	private List<String> requiredParents = Collections.emptyList();
	
	private List<String> preferredChilds = Collections.emptyList();
	
	private List<String> requiredAncestors = Collections.emptyList();
	
	private List<String> prohibitedAncestors = Collections.emptyList();

	private TagLibrary tagLibrary;
	
	public CMElementTag(CMElementDeclaration declaration) {
		this.name = declaration.getElementName().toLowerCase();
		this.description = (String)declaration.getProperty("description");
		initAllowedChilds(declaration);
		initProperties(declaration);
		initProhibitedAncestors(declaration);
	}

	/**
	 * 初始化禁止作为后代节点
	 * @param declaration
	 */
	private void initProhibitedAncestors(CMElementDeclaration declaration) {
		// Only HTML property declarations carry prohibited ancestors; other declarations keep the
		// empty list.
		if (declaration instanceof HTMLPropertyDeclaration){
			HTMLPropertyDeclaration htmlDeclaration = (HTMLPropertyDeclaration)declaration;
			CMNamedNodeMap prohibitedAncestors = htmlDeclaration.getProhibitedAncestors();
			int n = prohibitedAncestors.getLength();
			// An empty map returns early and leaves the immutable empty list in place.
			if (n <= 0) return;
			this.prohibitedAncestors = new ArrayList<String>(n);
			for(int i=0;i<n;++i){
				CMNode node = prohibitedAncestors.item(i);
				// Nodes that are not element declarations are skipped, so the list may hold fewer
				// than n names.
				if(node.getNodeType() == CMNode.ELEMENT_DECLARATION){
					CMElementDeclaration eleDecl = (CMElementDeclaration)node;
					this.prohibitedAncestors.add(eleDecl.getElementName().toLowerCase());
				}
			}
		}
	}

	private void initProperties(CMElementDeclaration declaration) {
		CMNamedNodeMap attributes = declaration.getAttributes();
		// Each attribute becomes a CMAttributeProperty in the map's iteration order; the cast
		// assumes every node in the attribute map is an attribute declaration.
		properties = new ArrayList<IProperty>(attributes.getLength());
		for(Iterator<CMNode> iterator = attributes.iterator(); iterator.hasNext(); ){
			CMAttributeDeclaration attrDecl = (CMAttributeDeclaration)iterator.next();
			CMAttributeProperty property = new CMAttributeProperty(declaration, attrDecl);
			// Property names are lowercased, so an attribute declared as "STYLE" also sets the
			// flag.
			if ("style".equals(property.getName())){//$NON-NLS-1$
				hasStyleProperty = true;
			}
			properties.add(property);
		}
		
	}

	/**
	 * Sets the AllowedChildren kind and, when the content is a group, the names of the element
	 * declarations directly inside it.
	 */
	private void initAllowedChilds(CMElementDeclaration declaration) {
		String elementName = declaration.getElementName();
		// HTMLCMUtil's answer overrides the declaration: if it allows no children, the result is
		// EMPTY whatever the content type.
		if (!HTMLCMUtil.canHaveChildren(elementName.toLowerCase())){
			allowedChildren = AllowedChildren.EMPTY;
			return;
		}
		int contentType = declaration.getContentType();
		if (contentType == CMElementDeclaration.EMPTY){
			allowedChildren = AllowedChildren.EMPTY;
		}else if (contentType == CMElementDeclaration.CDATA ||
				contentType == CMElementDeclaration.PCDATA){
			allowedChildren = AllowedChildren.TEXT_ONLY;
		}else{
			CMContent content = declaration.getContent();
			// Only direct children of a top-level group are read; nested groups and other nodes
			// add no names.
			if (content != null && content.getNodeType() == CMNode.GROUP){
				CMGroup group = (CMGroup)content;
				CMNodeList childNodes = group.getChildNodes();
				int n = childNodes.getLength();
				if (n > 0){
					allowedChildFamilies = new ArrayList<String>(n);
					for(int i=0;i<n;++i){
						CMNode item = childNodes.item(i);
						if (item.getNodeType() == CMNode.ELEMENT_DECLARATION){
							CMElementDeclaration allowedChild = (CMElementDeclaration)item;
							allowedChildFamilies.add(allowedChild.getElementName().toLowerCase());
						}
					}
				}
			}
			// With no names found, MIXED or ANY gives ANY and ELEMENT gives ELEMENT_ONLY; with
			// names, they give TEXT_N_SPECIFIED and SPECIFIED_ONLY. For example, MIXED content
			// with group [b, i] yields TEXT_N_SPECIFIED and ["b", "i"].
			if (allowedChildFamilies == null || allowedChildFamilies.isEmpty()){
				if (contentType == CMElementDeclaration.MIXED ||
						contentType == CMElementDeclaration.ANY){
					allowedChildren = AllowedChildren.ANY;
				}else if (contentType == CMElementDeclaration.ELEMENT){
					allowedChildren = AllowedChildren.ELEMENT_ONLY;
				}				
			}else{
				if (contentType == CMElementDeclaration.MIXED ||
						contentType == CMElementDeclaration.ANY){
					allowedChildren = AllowedChildren.TEXT_N_SPECIFIED;
				}else if (contentType == CMElementDeclaration.ELEMENT){
					allowedChildren = AllowedChildren.SPECIFIED_ONLY;
				}				
			}
		}
	}

	public AllowedChildren getAllowedChildren() {
		return allowedChildren;
	}

	/**
	 * Null when the content was not a group or the group had no child nodes; empty when the group
	 * held no element declarations.
	 */
	public List<String> getAllowedChilds() {
		return allowedChildFamilies;
	}

	public String getDescription() {
		return description;
	}

	public String getDisplayName() {
		return getName();
	}

	public String getFamily() {
		return getName();
	}

	public String getIcon() {
		return null;
	}

	public String getName() {
		return name;
	}

	public List<String> getPreferredChilds() {
		return preferredChilds;
	}

	public List<String> getRequiredAncestors() {
		return requiredAncestors;
	}

	public List<String> getRequiredParents() {
		return requiredParents;
	}

	public boolean isDeprecated() {
		return false;
	}

	public boolean isExpert() {
		return false;
	}

	public boolean isHidden() {
		return false;
	}

	public List<IProperty> getProperties() {
		return properties;
	}

	public IProperty getPropertyByName(String propertyName) {
		// Exact, case-sensitive match against the lowercased names; the first match wins, and null
		// is returned if none matches.
		for(IProperty property : properties){
			if (propertyName.equals(property.getName())){
				return property;
			}
		}
		return null;
	}

	public void setTagLibrary(TagLibrary tagLibrary) {		
		this.tagLibrary = tagLibrary;
	}

	public TagLibrary getTagLibrary() {
		return tagLibrary;
	}

	public boolean hasStyleProperty() {
		return hasStyleProperty;
	}

	public String getNamespace() {
		return tagLibrary.getNamespace();
	}

	public List<String> getProhibitedAncestors() {
		return prohibitedAncestors;
	}
}
