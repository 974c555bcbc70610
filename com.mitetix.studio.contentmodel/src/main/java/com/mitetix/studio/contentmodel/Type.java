/*
 * Identifies an element type by namespace URI and name. Every namespace that CMUtil treats as HTML
 * counts as one namespace, and names compare with or without case. Names that are not
 * case-sensitive are lowercased when the type is built. An optional TypeResolver decides whether
 * an attribute change calls for resolving a new type.
 */
package com.mitetix.studio.contentmodel;

import com.google.common.base.Objects;
import com.mitetix.studio.contentmodel.util.CMUtil;

import org.w3c.dom.Element;

public class Type {

	private String name;
	
	private String namespaceUri;
	
	private boolean caseSensetive;
	
	private TypeResolver typeResolver;

	public Type(String namespaceUri, String name, boolean caseSensetive) {
		this(namespaceUri, name, caseSensetive, null);
	}
	
	public Type (String namespaceUri, String name, boolean caseSensetive, TypeResolver typeResolver){
		this.namespaceUri = namespaceUri;
		this.caseSensetive = caseSensetive;
		if (caseSensetive){
			this.name = name;
		}else{
			// For example, "DIV" is stored as "div" when caseSensetive is false.
			this.name = name.toLowerCase();
		}
		this.typeResolver = typeResolver;
	}
	
	public String getNamespaceUri() {
		return namespaceUri;
	}

	public String getName() {
		return name;
	}
	
	public boolean isCaseSensetive(){
		return caseSensetive;
	}
	
	public boolean isHTML(){
		return CMUtil.isHTMLNamespace(namespaceUri);
	}

	public boolean isInstance(Element element){
		Type type = CMUtil.getType(element);
		// An element with no resolved type never matches.
		if (type == null){
			return false;
		}
		return equals(this, type);
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Type other = (Type) obj;
		return equals(this, other);
	}

	/**
	 * Consistent with equals: all HTML namespaces hash alike, and names hash without case.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(isHTML() ? NamespaceConstants.HTML : namespaceUri, name.toLowerCase());
	}

	/**
	 * The namespace is checked first, then the name; the case rule comes from the first argument's
	 * caseSensetive flag.
	 */
	static boolean equals(Type type, Type other) {
		if (type.isHTML()){
			if (!other.isHTML()) return false;
		} else if (!Objects.equal(type.namespaceUri, other.namespaceUri))
			return false;
		
		if (type.caseSensetive){
			return type.name.equals(other.name);
		}else{
			return type.name.equalsIgnoreCase(other.name);
		}
	}
	
	public boolean equalNamespace(Type other){
		if (isHTML() && other.isHTML()) return true;
		return Objects.equal(namespaceUri, other.namespaceUri);
	}

	public boolean shouldResolveNewType(String changedAttName, String changedAttrValue) {
		// Without a resolver, a type never asks to be resolved again.
		if (typeResolver == null){
			return false;
		}
		return typeResolver.shouldResolveNewType(this, changedAttName, changedAttrValue);
	}
}
