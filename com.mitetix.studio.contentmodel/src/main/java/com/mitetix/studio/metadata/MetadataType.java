/*
 * Typed view of the top metadata element: library namespace, default prefix, the file types
 * string, and its tag and complexType lists.
 */
package com.mitetix.studio.metadata;

import org.eclipse.emf.common.util.EList;

public interface MetadataType extends MetadataObject {

	default String getNamespace() { return get("namespace"); }

	default String getDefaultPrefix() { return get("defaultPrefix"); }

	default String getFileTypes() { return get("fileTypes"); }

	default EList<TagType> getTag() { return get("tag"); }

	default EList<ComplexTypeType> getComplexType() { return get("complexType"); }
}
