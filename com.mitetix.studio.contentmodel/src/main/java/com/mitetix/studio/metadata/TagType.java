/*
 * Typed view of a tag element: descriptive strings, the child and ancestor rules as single
 * comma-separated strings returned unsplit, three boolean flags, and its property group and
 * definition lists.
 */
package com.mitetix.studio.metadata;

import org.eclipse.emf.common.util.EList;

public interface TagType extends MetadataObject {

	default String getName() { return get("name"); }

	default String getDisplayName() { return get("displayName"); }

	default String getDescription() { return get("description"); }

	default String getFamily() { return get("family"); }

	default String getIcon() { return get("icon"); }

	default String getAllowedChilds() { return get("allowedChilds"); }

	default String getPreferredChilds() { return get("preferredChilds"); }

	default String getRequiredAncestors() { return get("requiredAncestors"); }

	default String getRequiredParents() { return get("requiredParents"); }

	default String getProhibitedAncestors() { return get("prohibitedAncestors"); }

	/**
	 * Unboxes the attribute; false when the file omits it, the EBoolean default.
	 */
	default boolean isDeprecated() { return get("deprecated"); }

	default boolean isExpert() { return get("expert"); }

	default boolean isHidden() { return get("hidden"); }

	default EList<PropertyGroupType> getPropertyGroup() { return get("propertyGroup"); }

	default EList<DefinitionType> getDefinition() { return get("definition"); }
}
