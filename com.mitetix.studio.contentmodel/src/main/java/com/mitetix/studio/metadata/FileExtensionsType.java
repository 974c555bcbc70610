/*
 * One allowed file extension of a property, from its value attribute.
 */
package com.mitetix.studio.metadata;

public interface FileExtensionsType extends MetadataObject {

	default String getValue() { return get("value"); }
}
