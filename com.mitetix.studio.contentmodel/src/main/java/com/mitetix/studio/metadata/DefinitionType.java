/*
 * Typed view of a definition element, whose property groups, nested definitions and properties
 * come back as lists, empty when none.
 */
package com.mitetix.studio.metadata;

import org.eclipse.emf.common.util.EList;

public interface DefinitionType extends MetadataObject {

	default EList<PropertyGroupType> getPropertyGroup() { return get("propertyGroup"); }

	default EList<DefinitionType> getDefinition() { return get("definition"); }

	default EList<PropertyType> getProperty() { return get("property"); }
}
