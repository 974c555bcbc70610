/*
 * Typed view of a complexType element: its name, properties and nested definitions, read by
 * feature name.
 */
package com.mitetix.studio.metadata;

import org.eclipse.emf.common.util.EList;

public interface ComplexTypeType extends MetadataObject {

	default String getName() { return get("name"); }

	default EList<PropertyType> getProperty() { return get("property"); }

	default EList<DefinitionType> getDefinition() { return get("definition"); }
}
