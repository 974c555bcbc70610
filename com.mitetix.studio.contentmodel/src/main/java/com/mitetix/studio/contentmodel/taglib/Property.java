/*
 * Adapts a metadata PropertyType to IProperty: most getters pass straight through, while category
 * and complex type come from the constructor. It also derives editor values from the
 * possible-values element: the list of allowed values, a value-to-label map, the default value and
 * accepted file extensions. Boolean-typed properties get a fixed true/false list and label map
 * whatever enum entries they carry.
 */
package com.mitetix.studio.contentmodel.taglib;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.mitetix.studio.metadata.DataBindingType;
import com.mitetix.studio.metadata.EnumType;
import com.mitetix.studio.metadata.FileExtensionsType;
import com.mitetix.studio.metadata.NumberValidatorType;
import com.mitetix.studio.metadata.PossibleValuesType;
import com.mitetix.studio.metadata.PropertyCategoryType;
import com.mitetix.studio.metadata.PropertyType;
import com.mitetix.studio.metadata.PropertyTypeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;

public class Property implements IProperty {

	private PropertyType propertyType;
	private PropertyCategoryType propertyCategoryType;
	private ComplexPropertyType complexPropertyType;

	public Property(PropertyType propertyType, PropertyCategoryType propertyCategoryType, ComplexPropertyType complexPropertyType) {
		this.propertyType = propertyType;
		this.propertyCategoryType = propertyCategoryType;
		this.complexPropertyType = complexPropertyType;
	}

	@Override
	public PropertyCategoryType getCategory() {
		return propertyCategoryType;
	}

	@Override
	public String getName() {
		return propertyType.getName();
	}

	@Override
	public ComplexPropertyType getComplexType() {
		return complexPropertyType;
	}

	@Override
	public DataBindingType getDataBindingType() {
		return propertyType.getDataBinding();
	}

	@Override
	public String getDefaultValue() {
		return propertyType.getDefaultValue();
	}

	@Override
	public String getDescription() {
		return propertyType.getDescription();
	}

	@Override
	public String getDisplayName() {
		String displayName = propertyType.getDisplayName();
		// Falls back to the property name when the display name is null or empty.
		return Strings.isNullOrEmpty(displayName) ? getName() : displayName;
	}

	@Override
	public String getIcon() {
		return propertyType.getIcon();
	}

	@Override
	public NumberValidatorType getNumberValidatorType() {
		return propertyType.getNumberValidator();
	}

	@Override
	public PossibleValuesType getPossibleValuesType() {
		return propertyType.getPossibleValues();
	}

	@Override
	public PropertyTypeType getType() {
		return propertyType.getType();
	}

	@Override
	public boolean isDeprecated() {
		return propertyType.isDeprecated();
	}

	@Override
	public boolean isExpert() {
		return propertyType.isExpert();
	}

	@Override
	public boolean isHidden() {
		return propertyType.isHidden();
	}

	@Override
	public boolean isPreferred() {
		return propertyType.isPreferred();
	}

	@Override
	public boolean isRequired() {
		return propertyType.isRequired();
	}

	@Override
	public String toString() {
		return "\nProperty [" + getName() + "] [propertyType=" + propertyType + ", propertyCategoryType="
				+ propertyCategoryType + ", complexType=" + complexPropertyType + "]";
	}

	@Override
	public List<String> getPossibleValues() {
		// Checked before reading enum entries, so enum values on a boolean property are never
		// listed here.
		if (getType() == PropertyTypeType.BOOLEAN) {
			return Lists.newArrayList("true", "false");
		}

		PossibleValuesType possibleValuesType = getPossibleValuesType();
		if (possibleValuesType != null) {
			// A new mutable list is built on each call, in the order of the enum entries; without
			// a possible-values element the shared immutable empty list is returned.
			List<String> possibleValues = new ArrayList<String>();
			EList<EnumType> enums = possibleValuesType.getEnum();
			for (EnumType enumType : enums) {
				String enumValue = enumType.getValue();
				possibleValues.add(enumValue);
			}
			return possibleValues;
		}
		return Collections.emptyList();
	}

	@Override
	public Map<String, String> getPossibleValueLabel() {
		if (getType() == PropertyTypeType.BOOLEAN) {
			return ImmutableMap.of("true", "true", "false", "false");
		}

		PossibleValuesType possibleValuesType = getPossibleValuesType();
		if (possibleValuesType != null) {
			// A HashMap, so the order of entries is lost, and when two entries share a value the
			// later label wins. A missing label falls back to the value itself: an entry with
			// value left and no label maps left to left.
			Map<String, String> possibleValueLabel = new HashMap<String, String>();
			EList<EnumType> enums = possibleValuesType.getEnum();
			for (EnumType enumType : enums) {
				String enumValue = enumType.getValue();
				String enumLabel = enumType.getLabel();
				if (enumLabel == null) {
					enumLabel = enumValue;
				}
				possibleValueLabel.put(enumValue, enumLabel);
			}
			return possibleValueLabel;
		}
		return Collections.emptyMap();
	}

	@Override
	public String getDefaultPossibleValue() {
		// The first enum entry marked default wins; with none, or no possible-values element, the
		// plain default value is returned and may be null. Unlike the list methods, there is no
		// special case for boolean properties.
		PossibleValuesType possibleValuesType = getPossibleValuesType();
		if (possibleValuesType != null) {
			EList<EnumType> enums = possibleValuesType.getEnum();
			for (EnumType enumType : enums) {
				if (enumType.isDefault()) {
					return enumType.getValue();
				}
			}
		}
		return getDefaultValue();
	}

	@Override
	public List<String> getFileExtensions() {
		PossibleValuesType possibleValuesType = getPossibleValuesType();
		// Extensions are read from the possible-values element whatever the property type, in
		// entry order; otherwise the immutable empty list is returned.
		if (possibleValuesType != null && possibleValuesType.getFileExtensions() != null) {
			List<String> fileExtensions = new ArrayList<String>();
			EList<FileExtensionsType> fileExtensionTypes = possibleValuesType.getFileExtensions();
			for (FileExtensionsType fileExtensionsType : fileExtensionTypes) {
				fileExtensions.add(fileExtensionsType.getValue());
			}
			return fileExtensions;
		}
		return Collections.emptyList();
	}

}
