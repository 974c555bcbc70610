/*
 * Decides when an attribute change calls for a new Type, and resolves it.
 */
package com.mitetix.studio.contentmodel;

import java.util.Set;

import org.w3c.dom.Element;

public interface TypeResolver {
	
	public boolean shouldResolveNewType(Type type, String changedAttrName, String changedAttrValue);
	
	public Type resolve(Element element);

	public Set<String> getTargetNamespace();
	
}
