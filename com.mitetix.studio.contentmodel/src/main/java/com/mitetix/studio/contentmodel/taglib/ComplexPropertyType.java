/*
 * Holds the sub-properties of a complex property and finds one by exact name through a linear
 * scan.
 */
package com.mitetix.studio.contentmodel.taglib;

import java.util.Collections;
import java.util.List;

public class ComplexPropertyType {

	public static final String NAME_COMPONENT = "Component";
	
	/**
	 * Shared instance with an immutable empty list, so lookups on it always return null.
	 */
	public static final ComplexPropertyType COMPONENT = new ComplexPropertyType(Collections.<IProperty>emptyList());

	private List<IProperty> properties;
	
	public ComplexPropertyType(List<IProperty> properties) {
		this.properties = properties;
	}
	
	public List<IProperty> getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		return "ComplexType [properties=" + properties + "]";
	}

	/**
	 * attributeName must not be null, since equals is called on it; the first matching property
	 * wins.
	 */
	public IProperty getPropertyByName(String attributeName) {
		for (IProperty property : properties) {
			if (attributeName.equals(property.getName())) {
				return property;
			}
		}
		return null;
	}
}
