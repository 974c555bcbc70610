/*
 * Builds the insertion text of completion proposals from tag-library metadata. generateTag and
 * generateComplexAttributeTag write an opening tag that carries only the required properties, each
 * one rendered by generateAttribute. They then close it either as a self-closing tag or with an
 * end tag, depending on the content model.
 */
package com.mitetix.studio.sse.ui.contentassist;

import com.mitetix.studio.contentmodel.TagInfo;
import com.mitetix.studio.contentmodel.taglib.AllowedChildren;
import com.mitetix.studio.contentmodel.taglib.ComplexPropertyType;
import com.mitetix.studio.contentmodel.taglib.IProperty;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XHTMLContentModelGenerator {

	/**
	 * The value falls back from the default, to the default possible value, to the empty string. A
	 * property id with neither gives id="", and a value containing a double quote is wrapped in
	 * single quotes instead.
	 */
	public static String generateAttribute(IProperty propertyType) {
		StringBuilder sb = new StringBuilder();
		sb.append(propertyType.getName()).append("=");
		
		String defaultValue = propertyType.getDefaultValue();
		if(defaultValue == null) {
			defaultValue = propertyType.getDefaultPossibleValue();
		}
		
		if(defaultValue == null) {
			defaultValue = "";
		}
		
		char attrQuote = '"';
		if(defaultValue.indexOf(attrQuote) != -1) {
			attrQuote = '\'';
		}
		
		sb.append(attrQuote).append(defaultValue).append(attrQuote);
		return sb.toString();
	}
	
	
	public static String generateComplexAttributeTag(Element element, IProperty property) {
		StringBuilder sb = new StringBuilder();
		
		// Forms a property-element name: element t and property p give the tag t.p.
		String tagName = element.getTagName() + "." + property.getName();
		
		sb.append("<").append(tagName);
		
		List<IProperty> properties = property.getComplexType().getProperties();
		for (IProperty childProperty : properties) {
			if(childProperty.isRequired()) {
				sb.append(" ").append(generateAttribute(childProperty));
			}
		}
		
		// A COMPONENT complex type gets an open and close pair with a single space between them;
		// every other type self-closes.
		if(property.getComplexType() == ComplexPropertyType.COMPONENT) {
			sb.append("> </").append(tagName).append(">"); 
		} else {
			sb.append(" />");
		}
		
		
		
		return sb.toString();
	}
	
	public static String generateTag(Node node, TagInfo tagInfo, boolean bCloseTag) {
		StringBuilder sb = new StringBuilder();
		String tagName = tagInfo.getTagName();
		
		sb.append("<").append(tagName);
		
		List<IProperty> allProperties = tagInfo.getTag().getProperties();
		for(IProperty propertyType : allProperties) {
			if(propertyType.isRequired()) {
				sb.append(" ").append(generateAttribute(propertyType));
			}
		}
		
		// EMPTY tags self-close. Others get '>' and, only when bCloseTag is set, the end tag: tag
		// h:form with a required id gives <h:form id=""></h:form>.
		if(tagInfo.getTag().getAllowedChildren() == AllowedChildren.EMPTY) {
			sb.append("/>");
		} else {
			sb.append(">");
			if(bCloseTag)
				sb.append("</").append(tagName).append(">");
		}

		return sb.toString();
	}
}
