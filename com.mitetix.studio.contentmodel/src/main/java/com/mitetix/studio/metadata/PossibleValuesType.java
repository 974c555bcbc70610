/*
 * Choices of a property: enum values and file extensions, each a list, empty when none.
 */
package com.mitetix.studio.metadata;

import org.eclipse.emf.common.util.EList;

public interface PossibleValuesType extends MetadataObject {

	default EList<EnumType> getEnum() { return get("enum"); }

	default EList<FileExtensionsType> getFileExtensions() { return get("fileExtensions"); }
}
