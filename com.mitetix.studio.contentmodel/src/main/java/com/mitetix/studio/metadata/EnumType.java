/*
 * One enum choice: value, label, and a default flag, false when absent.
 */
package com.mitetix.studio.metadata;

public interface EnumType extends MetadataObject {

	default String getValue() { return get("value"); }

	default String getLabel() { return get("label"); }

	default boolean isDefault() { return get("default"); }
}
