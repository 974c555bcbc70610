/*
 * Root of a loaded file; getMetadata gives its metadata element.
 */
package com.mitetix.studio.metadata;

public interface DocumentRoot extends MetadataObject {

	default MetadataType getMetadata() { return get("metadata"); }
}
