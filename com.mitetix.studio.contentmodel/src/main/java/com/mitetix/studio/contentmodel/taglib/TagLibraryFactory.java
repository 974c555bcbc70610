/*
 * Builds an in-memory tag library from a metadata XML file: create loads the file with the
 * EMF-based metadata processor, takes the root metadata element and hands it to a new factory.
 * createTags first fills complexTypeMap from the metadata's complex types, then turns each tag's
 * property groups and nested definitions into Property objects. Each property that names a complex
 * type is linked to the matching entry in that map. The resulting tags, with the metadata's
 * namespace, default prefix and file types, form the returned TagLibrary.
 */
package com.mitetix.studio.contentmodel.taglib;

import com.google.common.base.Strings;
import com.mitetix.studio.metadata.ComplexTypeType;
import com.mitetix.studio.metadata.DefinitionType;
import com.mitetix.studio.metadata.DocumentRoot;
import com.mitetix.studio.metadata.MetadataType;
import com.mitetix.studio.metadata.PropertyCategoryType;
import com.mitetix.studio.metadata.PropertyGroupType;
import com.mitetix.studio.metadata.PropertyType;
import com.mitetix.studio.metadata.TagType;
import com.mitetix.studio.metadata.util.MetadataXMLProcessor;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;

public class TagLibraryFactory {

	private MetadataType metadata;
	/**
	 * Complex type name to built type, shared by createProperty; it must be filled by
	 * initComplexTypes before any property is created, or every lookup returns null.
	 */
	private Map<String,ComplexPropertyType> complexTypeMap = new HashMap<String,ComplexPropertyType>(); 
	
	public TagLibraryFactory(MetadataType metadata) {
		this.metadata = metadata;
	}
	
	/**
	 * A tag's properties come first from its own property groups, in order, then from each
	 * definition depth-first, so the list keeps document order.
	 */
	private List<ITag> createTags() {		
		// Must run before the loop below, because createProperty resolves complex type names
		// through the map this fills.
		initComplexTypes();
		List<ITag> tags = new ArrayList<ITag>();
		EList<TagType> tagTypes = metadata.getTag();
		for (TagType tagType : tagTypes) {
			List<IProperty> properties = new ArrayList<IProperty>();
			EList<PropertyGroupType> propertyGroupTypes = tagType.getPropertyGroup();
			for (PropertyGroupType propertyGroupType : propertyGroupTypes) {
				EList<PropertyType> propertyTypes = propertyGroupType.getProperty();
				for (PropertyType propertyType : propertyTypes) {
					Property property = createProperty(propertyGroupType, propertyType);
					properties.add(property);
				}
			}
			EList<DefinitionType> definitionTypes = tagType.getDefinition();
			for (DefinitionType definitionType : definitionTypes) {
				properties.addAll(buildPropertiesFromDefinition(definitionType));
			}
			Tag tag = new Tag(tagType, properties);
			tags.add(tag);
		}
		return tags;
	}

	/**
	 * Collects a definition's own group properties before those of its child definitions,
	 * recursing to any depth.
	 */
	private List<Property> buildPropertiesFromDefinition(
			DefinitionType definitionType) {
		List<Property> properties = new ArrayList<Property>();
		EList<PropertyGroupType> propertyGroupTypes = definitionType.getPropertyGroup();
		for (PropertyGroupType propertyGroupType : propertyGroupTypes) {
			EList<PropertyType> propertyTypes = propertyGroupType.getProperty();
			for (PropertyType propertyType : propertyTypes) {
				Property property = createProperty(propertyGroupType, propertyType);
				properties.add(property);
			}
		}
		EList<DefinitionType> definitionTypes = definitionType.getDefinition();
		for (DefinitionType childDefinitionType : definitionTypes) {
			properties.addAll(buildPropertiesFromDefinition(childDefinitionType));
		}
		return properties;
	}
	
	/**
	 * A null or empty complex type name gives a property with no complex type; a name missing from
	 * the map also yields null, since HashMap.get returns null for unknown keys.
	 */
	private Property createProperty(PropertyGroupType propertyGroupType,
			PropertyType propertyType) {
		ComplexPropertyType complexPropertyType = null;
		String complexTypeName = propertyType.getComplexType();
		if (!Strings.isNullOrEmpty(complexTypeName)) {
			complexPropertyType = complexTypeMap.get(complexTypeName);
		}
		return new Property(propertyType,propertyGroupType.getCategoryId(),complexPropertyType);
	}

	/**
	 * The built-in component type is put first, so a metadata complex type with the same name
	 * replaces it; among metadata types with one name, the last one wins.
	 */
	private void initComplexTypes() {
		complexTypeMap.put(ComplexPropertyType.NAME_COMPONENT, ComplexPropertyType.COMPONENT);
		EList<ComplexTypeType> complexTypes = metadata.getComplexType();
		for (ComplexTypeType complexTypeType : complexTypes) {
			ComplexPropertyType complexPropertyType = createComplexType(complexTypeType);
			complexTypeMap.put(complexTypeType.getName(), complexPropertyType);
		}
	}

	/**
	 * Properties of a complex type always get the GENERAL category and no complex type of their
	 * own. Only the properties directly under each definition are read here, one level deep,
	 * unlike buildPropertiesFromDefinition.
	 */
	private ComplexPropertyType createComplexType(
			ComplexTypeType complexTypeType) {
		List<IProperty> properties = new ArrayList<IProperty>();	
		EList<PropertyType> propertyTypes = complexTypeType.getProperty();
		for (PropertyType propertyType : propertyTypes) {
			Property property = new Property(propertyType,PropertyCategoryType.GENERAL,null);
			properties.add(property);
		}
		EList<DefinitionType> definitionTypes = complexTypeType.getDefinition();
		for (DefinitionType definitionType : definitionTypes) {
			EList<PropertyType> definitionPropertyTypes = definitionType.getProperty();
			for (PropertyType propertyType : definitionPropertyTypes) {
				Property property = new Property(propertyType,PropertyCategoryType.GENERAL,null);
				properties.add(property);
			}
		}
		return new ComplexPropertyType(properties);
	}

	public static TagLibrary create(URI uri) throws IOException {
		MetadataXMLProcessor processor = new MetadataXMLProcessor();
		
		// Double-brace initialisation builds an anonymous HashMap subclass whose initialiser
		// registers the parser pool option for this load.
		HashMap options = new HashMap(){{
			put(XMLResource.OPTION_USE_PARSER_POOL, new MyXMLParserPool());
		}};
		
		Resource resource = processor.load(uri.toString(),options);
		EList<EObject> contents = resource.getContents();
		// Assumes the first root object is a DocumentRoot; an empty resource makes get(0) throw,
		// and another root type fails the cast.
		DocumentRoot documentRoot = (DocumentRoot) contents.get(0);
		MetadataType metadata = documentRoot.getMetadata();		
		TagLibraryFactory factory = new TagLibraryFactory(metadata);
		List<ITag> tags = factory.createTags();
		
		return new TagLibrary(metadata.getNamespace(), metadata.getDefaultPrefix(), metadata.getFileTypes(), tags);
	}
}
