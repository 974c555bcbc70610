package com.mitetix.studio.metadata.util;

import com.mitetix.studio.metadata.MetadataFactory;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;
import org.eclipse.emf.ecore.xmi.util.XMLProcessor;

/**
 * Loads tag-library files into the metadata model; load(uri, options) gives a Resource whose first
 * content is the DocumentRoot. The file vocabulary (no XML namespace on any element; every single
 * value is an XML attribute, every list is repeated child elements, in any order; attributes not
 * listed here, unknown elements and bad values make the load fail with an IOException):
 *
 * <pre>
 * metadata        attrs: namespace (the library's namespace URI), defaultPrefix, fileTypes (content-type
 *                 ids, comma-separated, e.g. org.eclipse.core.runtime.xml; none = every file)
 *                 children: tag*, complexType*
 * tag             attrs: name, displayName, description, family, icon, allowedChilds, preferredChilds,
 *                 requiredAncestors, requiredParents, prohibitedAncestors (comma-separated tag names;
 *                 allowedChilds may also be EMPTY, ELEMENT_ONLY, ANY or hold #PCDATA),
 *                 deprecated, expert, hidden (boolean)
 *                 children: propertyGroup*, definition*
 * propertyGroup   attrs: categoryId (PropertyCategoryType: general | css | events; default general)
 *                 children: property*
 * definition      children: propertyGroup*, definition*, property* (a tag takes the properties of its
 *                 definitions' groups and nested definitions; a complexType only their direct property)
 * complexType     attrs: name (referred to by property/@complexType; "Component" is built in, empty)
 *                 children: property*, definition*
 * property        attrs: name, displayName, description, icon, defaultValue, complexType,
 *                 type (PropertyTypeType: string | boolean | enumerated | color | tagid | tagidref | uri |
 *                 inlinescript | inlinestyle | styleclass | image),
 *                 deprecated, expert, hidden, preferred, required (boolean)
 *                 children: possibleValues?, dataBinding?, numberValidator? (the last two take no attributes)
 * possibleValues  children: enum*, fileExtensions*
 * enum            attrs: value, label, default (boolean)
 * fileExtensions  attrs: value (an extension without the dot, e.g. png)
 * </pre>
 *
 * Enum values are the literal names in any case ("css" or "CSS"); booleans are true or false, default
 * false. Example: {@code <metadata namespace="http://example.org/ui" defaultPrefix="ui"
 * fileTypes="org.eclipse.core.runtime.xml"><tag name="Button"><propertyGroup categoryId="general">
 * <property name="text" required="true"/></propertyGroup></tag></metadata>}
 */
public class MetadataXMLProcessor extends XMLProcessor {

	public MetadataXMLProcessor() {
		// The processor resolves element names only against the packages in this registry.
		super(createRegistry());
	}

	/**
	 * A registry of its own; this class never adds the package to the global EPackage registry.
	 */
	private static EPackage.Registry createRegistry() {
		EPackage.Registry registry = new EPackageRegistryImpl();
		// The null key stands for "no namespace", so elements without an xmlns resolve to the
		// metadata package.
		registry.put(null, MetadataFactory.eINSTANCE.getMetadataPackage());
		return registry;
	}
}
