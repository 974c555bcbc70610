/*
 * Property group categories; files may spell them in any case.
 */
package com.mitetix.studio.metadata;

public enum PropertyCategoryType {
	GENERAL, CSS, EVENTS
}
