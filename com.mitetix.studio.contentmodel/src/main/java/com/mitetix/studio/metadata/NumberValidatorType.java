package com.mitetix.studio.metadata;

/**
 * Marker element of a property; no caller reads any of its members.
 */
public interface NumberValidatorType extends MetadataObject {
}
