/*
 * Kinds of property value; files may spell them in any case.
 */
package com.mitetix.studio.metadata;

public enum PropertyTypeType {
	STRING, BOOLEAN, ENUMERATED, COLOR, TAGID, TAGIDREF, URI, INLINESCRIPT, INLINESTYLE, STYLECLASS, IMAGE
}
