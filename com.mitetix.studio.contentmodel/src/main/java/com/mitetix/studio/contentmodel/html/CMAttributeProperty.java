/*
 * Adapts a WST attribute declaration to IProperty. The constructor derives everything once: a
 * lowercased name, a description read from the declaration's "description" property, and a
 * property type mapped from the attribute's data type name. It also takes enumerated values as
 * possible values and marks the property required when its usage is REQUIRED. The other getters
 * return fixed values such as null or false.
 */
package com.mitetix.studio.contentmodel.html;

import com.mitetix.studio.contentmodel.taglib.ComplexPropertyType;
import com.mitetix.studio.contentmodel.taglib.IProperty;
import com.mitetix.studio.metadata.DataBindingType;
import com.mitetix.studio.metadata.NumberValidatorType;
import com.mitetix.studio.metadata.PossibleValuesType;
import com.mitetix.studio.metadata.PropertyCategoryType;
import com.mitetix.studio.metadata.PropertyTypeType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.wst.xml.core.internal.contentmodel.CMAttributeDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDataType;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;

public class CMAttributeProperty implements IProperty{

	/**
	 * These defaults hold for any data type the chain below does not match: GENERAL category and
	 * STRING type.
	 */
	private PropertyCategoryType category = PropertyCategoryType.GENERAL;
	
	private PropertyTypeType type = PropertyTypeType.STRING;
	
	private String name;
	
	private String description;
	
	private List<String> possibleValues = Collections.emptyList();
	
	private boolean required = false;
	
	public CMAttributeProperty(CMElementDeclaration element, CMAttributeDeclaration declaration) {
		name = declaration.getAttrName().toLowerCase();
		description = (String)declaration.getProperty("description");
		CMDataType attrType = declaration.getAttrType();
		String dataType = attrType.getDataTypeName();
		// EVENT is the only data type that also changes the category, moving the attribute to
		// EVENTS with inline script editing.
		if ("EVENT".equals(dataType)){//$NON-NLS-1$
			category = PropertyCategoryType.EVENTS;
			type = PropertyTypeType.INLINESCRIPT;
		}else if ("BOOLEAN".equals(dataType)){//$NON-NLS-1$
			type = PropertyTypeType.BOOLEAN;
		}else if (CMDataType.ENUM.equals(dataType)){
			type = PropertyTypeType.ENUMERATED;
		}else if ("COLOR".equals(dataType)){//$NON-NLS-1$
			type = PropertyTypeType.COLOR;
		}else if (CMDataType.IDREFS.equals(dataType)){
			type = PropertyTypeType.TAGIDREF;
		}else if (CMDataType.ID.equals(dataType)){
			type = PropertyTypeType.TAGID;
		}else if (CMDataType.URI.equals(dataType)){
			type = PropertyTypeType.URI;
		}
		String[] enumeratedValues = attrType.getEnumeratedValues();
		// With no enumerated values the immutable empty list stays; Arrays.asList gives a
		// fixed-size list backed by the array.
		if (enumeratedValues != null && enumeratedValues.length > 0){
			possibleValues = Arrays.asList(enumeratedValues);
		}
		if (declaration.getUsage() == CMAttributeDeclaration.REQUIRED){
			required = true;
		}
		// The name checks run after the data type mapping, so they override it. For example, a
		// "src" attribute of URI type on element "IMG" first becomes URI, then IMAGE, while "src"
		// on other elements stays URI.
		if ("style".equals(name)){
			type = PropertyTypeType.INLINESTYLE;
		}else if ("class".equals(name)){
			type = PropertyTypeType.STYLECLASS;
		}else if ("src".equals(name)){
			if ("input".equalsIgnoreCase(element.getElementName()) || "img".equalsIgnoreCase(element.getElementName())){
				type = PropertyTypeType.IMAGE;
			}
		}
	}

	public PropertyCategoryType getCategory() {
		return category;
	}

	public ComplexPropertyType getComplexType() {
		return null;
	}

	public DataBindingType getDataBindingType() {
		return null;
	}

	public String getDefaultValue() {
		// Boolean attributes default to "false"; every other type has no default.
		if (type == PropertyTypeType.BOOLEAN){
			return "false";
		}
		return null;
	}

	public String getDescription() {
		return description;
	}

	public String getDisplayName() {
		return name;
	}

	public String getIcon() {
		return null;
	}

	public String getName() {
		return name;
	}

	public NumberValidatorType getNumberValidatorType() {
		return null;
	}

	public PossibleValuesType getPossibleValuesType() {
		return null;
	}

	public PropertyTypeType getType() {
		return type;
	}

	public boolean isDeprecated() {
		return false;
	}

	public boolean isExpert() {
		return false;
	}

	public boolean isHidden() {
		return false;
	}

	public boolean isPreferred() {
		return false;
	}

	public boolean isRequired() {
		return required;
	}

	public List<String> getPossibleValues() {
		return possibleValues;
	}

	public String getDefaultPossibleValue() {
		return null;
	}

	public List<String> getFileExtensions() {
		return null;
	}

	public Map<String, String> getPossibleValueLabel() {
		// Builds a new map on each call, with each value as its own label; repeated values
		// collapse into one key.
		Map<String, String> possibleValueLabel = new HashMap<String, String>();
		for(String value : possibleValues){
			possibleValueLabel.put(value, value);
		}
		return possibleValueLabel;
	}

}
