/*
 * Builds the metadata Ecore model in code and acts as its factory. The private constructor, run
 * once for eINSTANCE, registers two enum data types and twelve classes, each class paired with a
 * supplier of its DynamicEObjectImpl subclass. It then adds attributes and containment references
 * whose ExtendedMetaData annotations name their XML attribute or element. Loading a file sends
 * each new object through create, which picks the supplier by EClass and attaches that EClass, so
 * the interfaces' default getters can find their features by name. Attribute text passes through
 * createFromString, which matches enum literals in any case.
 */
package com.mitetix.studio.metadata;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.util.ExtendedMetaData;

/**
 * Builds the metadata EPackage by code (see MetadataXMLProcessor for its XML form) and creates its
 * objects; every object keeps its feature values in EMF's dynamic storage.
 */
public class MetadataFactory extends EFactoryImpl {

	/**
	 * Built at class initialization, so the package, its classes and the suppliers are complete
	 * before any caller can reach it.
	 */
	public static final MetadataFactory eINSTANCE = new MetadataFactory();

	/**
	 * Each Impl class joins EMF's dynamic feature storage to one typed interface, so a loaded
	 * object can be cast to that interface.
	 */
	static class DocumentRootImpl extends DynamicEObjectImpl implements DocumentRoot {}
	static class MetadataTypeImpl extends DynamicEObjectImpl implements MetadataType {}
	static class TagTypeImpl extends DynamicEObjectImpl implements TagType {}
	static class PropertyGroupTypeImpl extends DynamicEObjectImpl implements PropertyGroupType {}
	static class DefinitionTypeImpl extends DynamicEObjectImpl implements DefinitionType {}
	static class ComplexTypeTypeImpl extends DynamicEObjectImpl implements ComplexTypeType {}
	static class PropertyTypeImpl extends DynamicEObjectImpl implements PropertyType {}
	static class PossibleValuesTypeImpl extends DynamicEObjectImpl implements PossibleValuesType {}
	static class EnumTypeImpl extends DynamicEObjectImpl implements EnumType {}
	static class FileExtensionsTypeImpl extends DynamicEObjectImpl implements FileExtensionsType {}
	static class DataBindingTypeImpl extends DynamicEObjectImpl implements DataBindingType {}
	static class NumberValidatorTypeImpl extends DynamicEObjectImpl implements NumberValidatorType {}

	/**
	 * Holds every classifier made here; each classifier is named after its interface's simple
	 * name, e.g. TagType.
	 */
	private final EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
	/**
	 * Keyed by EClass object; only classes made through eClass have an entry.
	 */
	private final Map<EClass, Supplier<DynamicEObjectImpl>> suppliers = new HashMap<EClass, Supplier<DynamicEObjectImpl>>();

	private MetadataFactory() {
		ePackage.setName("metadata");
		ePackage.setNsPrefix("metadata");
		ePackage.setNsURI("");
		// Links the package to this factory, so EMF creates the package's objects and converts its
		// attribute values through create and createFromString here.
		ePackage.setEFactoryInstance(this);
		// Data types come first because attributes added below refer to them.
		EDataType category = dataType(PropertyCategoryType.class);
		EDataType propertyTypeType = dataType(PropertyTypeType.class);
		EClass documentRoot = eClass(DocumentRoot.class, DocumentRootImpl::new);
		// Marks DocumentRoot as the document root class, so the loader maps the file's top-level
		// metadata element to its metadata reference.
		annotate(documentRoot, "");
		EClass metadata = eClass(MetadataType.class, MetadataTypeImpl::new);
		EClass tag = eClass(TagType.class, TagTypeImpl::new);
		EClass propertyGroup = eClass(PropertyGroupType.class, PropertyGroupTypeImpl::new);
		EClass definition = eClass(DefinitionType.class, DefinitionTypeImpl::new);
		EClass complexType = eClass(ComplexTypeType.class, ComplexTypeTypeImpl::new);
		EClass property = eClass(PropertyType.class, PropertyTypeImpl::new);
		EClass possibleValues = eClass(PossibleValuesType.class, PossibleValuesTypeImpl::new);
		EClass enumType = eClass(EnumType.class, EnumTypeImpl::new);
		EClass fileExtensions = eClass(FileExtensionsType.class, FileExtensionsTypeImpl::new);
		EClass dataBinding = eClass(DataBindingType.class, DataBindingTypeImpl::new);
		EClass numberValidator = eClass(NumberValidatorType.class, NumberValidatorTypeImpl::new);
		EDataType string = EcorePackage.Literals.ESTRING;
		EDataType bool = EcorePackage.Literals.EBOOLEAN;

		// Each feature is named exactly as its XML attribute or element, which is also the name
		// the interfaces' getters look up; renaming one side alone breaks that getter.
		element(documentRoot, "metadata", metadata, false);
		attributes(metadata, string, "namespace", "defaultPrefix", "fileTypes");
		element(metadata, "tag", tag, true);
		element(metadata, "complexType", complexType, true);
		attributes(tag, string, "name", "displayName", "description", "family", "icon", "allowedChilds",
				"preferredChilds", "requiredAncestors", "requiredParents", "prohibitedAncestors");
		attributes(tag, bool, "deprecated", "expert", "hidden");
		element(tag, "propertyGroup", propertyGroup, true);
		element(tag, "definition", definition, true);
		attributes(propertyGroup, category, "categoryId");
		((EAttribute) propertyGroup.getEStructuralFeature("categoryId")).setDefaultValueLiteral("GENERAL");
		element(propertyGroup, "property", property, true);
		element(definition, "propertyGroup", propertyGroup, true);
		// A definition may contain definitions, so nesting has no fixed depth.
		element(definition, "definition", definition, true);
		element(definition, "property", property, true);
		attributes(complexType, string, "name");
		element(complexType, "property", property, true);
		element(complexType, "definition", definition, true);
		attributes(property, string, "name", "displayName", "description", "icon", "defaultValue", "complexType");
		attributes(property, propertyTypeType, "type");
		attributes(property, bool, "deprecated", "expert", "hidden", "preferred", "required");
		// Single-valued: the getters return one object, or null when the child is absent.
		element(property, "dataBinding", dataBinding, false);
		element(property, "numberValidator", numberValidator, false);
		element(property, "possibleValues", possibleValues, false);
		element(possibleValues, "enum", enumType, true);
		element(possibleValues, "fileExtensions", fileExtensions, true);
		attributes(enumType, string, "value", "label");
		attributes(enumType, bool, "default");
		attributes(fileExtensions, string, "value");
	}

	/**
	 * Registered by MetadataXMLProcessor as the package for markup without a namespace.
	 */
	public EPackage getMetadataPackage() {
		return ePackage;
	}

	public TagType createTagType() {
		// Looks the class up by its simple name, the name eClass gave it.
		return (TagType) create((EClass) ePackage.getEClassifier("TagType"));
	}

	@Override
	public EObject create(EClass eClass) {
		// An EClass from another package has no supplier here.
		DynamicEObjectImpl object = suppliers.get(eClass).get();
		// Gives the object its feature set, which the getters' lookups through eClass() depend on.
		object.eSetClass(eClass);
		return object;
	}

	/**
	 * Enum values are read by literal name in any case, e.g. "css" or "CSS"; an unknown name throws,
	 * which the XML loader reports as an error of the file.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object createFromString(EDataType eDataType, String value) {
		Class<?> instanceClass = eDataType.getInstanceClass();
		if (instanceClass.isEnum()) {
			// Example: " events " trims to events, upper-cases to EVENTS and yields
			// PropertyCategoryType.EVENTS; an unknown name makes Enum.valueOf throw
			// IllegalArgumentException. Locale.ENGLISH keeps i as I, so uri becomes URI even under
			// a Turkish default locale.
			return value == null ? null : Enum.valueOf((Class<Enum>) instanceClass, value.trim().toUpperCase(Locale.ENGLISH));
		}
		// Strings and booleans take EMF's default conversion.
		return super.createFromString(eDataType, value);
	}

	/**
	 * The instance class is what lets createFromString recognise the enum and call valueOf on it.
	 */
	private EDataType dataType(Class<?> instanceClass) {
		EDataType dataType = EcoreFactory.eINSTANCE.createEDataType();
		dataType.setName(instanceClass.getSimpleName());
		dataType.setInstanceClass(instanceClass);
		ePackage.getEClassifiers().add(dataType);
		return dataType;
	}

	/**
	 * Registers the class and its supplier together; create depends on both.
	 */
	private EClass eClass(Class<?> instanceClass, Supplier<DynamicEObjectImpl> supplier) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(instanceClass.getSimpleName());
		eClass.setInstanceClass(instanceClass);
		ePackage.getEClassifiers().add(eClass);
		suppliers.put(eClass, supplier);
		return eClass;
	}

	/**
	 * One attribute per name, all of one type; e.g. tag gets ten string attributes in a single
	 * call.
	 */
	private void attributes(EClass eClass, EClassifier type, String... names) {
		for (String name : names) {
			EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
			feature(eClass, attribute, name, type, "attribute");
		}
	}

	/**
	 * Containment makes the child belong to this object; upper bound -1 makes the feature an
	 * unbounded list, 1 a single value.
	 */
	private void element(EClass eClass, String name, EClass type, boolean many) {
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setContainment(true);
		reference.setUpperBound(many ? -1 : 1);
		feature(eClass, reference, name, type, "element");
	}

	private void feature(EClass eClass, EStructuralFeature feature, String name, EClassifier type, String kind) {
		feature.setName(name);
		feature.setEType(type);
		eClass.getEStructuralFeatures().add(feature);
		// The loader reads this annotation's name and kind to match the file's attribute or
		// element to the feature.
		annotate(feature, name).getDetails().put("kind", kind);
	}

	/**
	 * Returned so feature can add its kind detail to the same annotation.
	 */
	private EAnnotation annotate(EModelElement element, String name) {
		EAnnotation annotation = EcoreFactory.eINSTANCE.createEAnnotation();
		annotation.setSource(ExtendedMetaData.ANNOTATION_URI);
		annotation.getDetails().put("name", name);
		element.getEAnnotations().add(annotation);
		return annotation;
	}
}
