/*
 * A group of properties under one category, GENERAL when categoryId is absent.
 */
package com.mitetix.studio.metadata;

import org.eclipse.emf.common.util.EList;

public interface PropertyGroupType extends MetadataObject {

	default PropertyCategoryType getCategoryId() { return get("categoryId"); }

	default EList<PropertyType> getProperty() { return get("property"); }
}
