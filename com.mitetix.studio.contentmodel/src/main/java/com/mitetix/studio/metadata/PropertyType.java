/*
 * Typed view of a property element: string attributes, its value type, five boolean flags and
 * three optional child elements. Boolean getters unbox the attribute, false when the file omits
 * it; the child getters return null when that child is absent.
 */
package com.mitetix.studio.metadata;

public interface PropertyType extends MetadataObject {

	default String getName() { return get("name"); }

	default String getDisplayName() { return get("displayName"); }

	default String getDescription() { return get("description"); }

	default String getIcon() { return get("icon"); }

	default String getDefaultValue() { return get("defaultValue"); }

	default String getComplexType() { return get("complexType"); }

	/**
	 * Null when the file gives no type, since this feature has no default literal.
	 */
	default PropertyTypeType getType() { return get("type"); }

	default boolean isDeprecated() { return get("deprecated"); }

	default boolean isExpert() { return get("expert"); }

	default boolean isHidden() { return get("hidden"); }

	default boolean isPreferred() { return get("preferred"); }

	default boolean isRequired() { return get("required"); }

	default DataBindingType getDataBinding() { return get("dataBinding"); }

	default NumberValidatorType getNumberValidator() { return get("numberValidator"); }

	default PossibleValuesType getPossibleValues() { return get("possibleValues"); }
}
