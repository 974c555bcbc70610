package com.mitetix.studio.contentmodel.taglib;

import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.emf.ecore.xmi.impl.XMLParserPoolImpl;
import org.xml.sax.SAXException;

/**
 * Parser pool for tag-library loading that always makes the JDK's own SAX parser, whatever parser
 * the thread's context class loader would find.
 */
public class MyXMLParserPool extends XMLParserPoolImpl {

	@Override
	protected SAXParser makeParser(Map<String, Boolean> features, Map<String, ?> properties)
			throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
		// Set on the factory before newSAXParser, so the parser it makes is namespace aware.
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		if (features != null) {
			for (Map.Entry<String, Boolean> feature : features.entrySet()) {
				// An unknown feature or property name throws SAXException here, and no parser is
				// returned.
				parser.getXMLReader().setFeature(feature.getKey(), feature.getValue());
			}
		}
		if (properties != null) {
			for (Map.Entry<String, ?> property : properties.entrySet()) {
				parser.getXMLReader().setProperty(property.getKey(), property.getValue());
			}
		}
		return parser;
	}
}
