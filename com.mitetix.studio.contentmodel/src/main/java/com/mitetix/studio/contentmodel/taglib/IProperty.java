package com.mitetix.studio.contentmodel.taglib;

import com.mitetix.studio.metadata.DataBindingType;
import com.mitetix.studio.metadata.NumberValidatorType;
import com.mitetix.studio.metadata.PossibleValuesType;
import com.mitetix.studio.metadata.PropertyCategoryType;
import com.mitetix.studio.metadata.PropertyTypeType;

import java.util.List;
import java.util.Map;

/**
 * Read-only view of one tag property from the tag library metadata.
 */
public interface IProperty {

	/**
	 * the property category, e.g. css
	 * 
	 * @return property category
	 */
	public PropertyCategoryType getCategory();

	/**
	 * the property name, e.g. id, width, onmouseover, etc.
	 * 
	 * @return property name
	 */
	public String getName();

	/**
	 * only component property as a complex type, and has <attribute> as
	 * sub-properties in taglibrary.xml
	 * 
	 * @return property complex type
	 */
	public ComplexPropertyType getComplexType();

	/**
	 * property data binding type
	 * 
	 * @return data binding type
	 */
	public DataBindingType getDataBindingType();

	/**
	 * property default value
	 * 
	 * @return property default value
	 */
	public String getDefaultValue();

	/**
	 * property docs/description
	 * 
	 * @return property docs
	 */
	public String getDescription();

	/**
	 * property display name
	 * 
	 * @return property display name
	 */
	public String getDisplayName();

	/**
	 * property icon relative path
	 * 
	 * @return property icon relative path
	 */
	public String getIcon();

	/**
	 * property number validator type
	 * 
	 * @return property number validator
	 */
	public NumberValidatorType getNumberValidatorType();

	/**
	 * The raw possible-values metadata; may be null when the property declares none.
	 */
	public PossibleValuesType getPossibleValuesType();

	/**
	 * property type, e.g. boolean
	 * 
	 * @return property type
	 */
	public PropertyTypeType getType();

	/**
	 * whether the property is deprecated or not
	 * 
	 * @return is deprecated
	 */
	boolean isDeprecated();

	/**
	 * whether the property is expert or not
	 * 
	 * @return is expert
	 */
	boolean isExpert();

	/**
	 * whether the property is hidden or not
	 * 
	 * @return is hidden
	 */
	boolean isHidden();

	/**
	 * Whether the property is marked preferred in the metadata.
	 */
	boolean isPreferred();

	/**
	 * Whether the property is marked required in the metadata.
	 */
	boolean isRequired();

	/**
	 * Allowed values; never null, and empty when none are declared.
	 */
	List<String> getPossibleValues();

	/**
	 * The enum entry marked default, otherwise the plain default value.
	 */
	String getDefaultPossibleValue();

	/**
	 * Allowed file extensions; never null, and empty when none are declared.
	 */
	List<String> getFileExtensions();

	/**
	 * Maps each allowed value to its label; never null.
	 */
	Map<String, String> getPossibleValueLabel();
}
