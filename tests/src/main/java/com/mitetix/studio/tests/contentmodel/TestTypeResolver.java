package com.mitetix.studio.tests.contentmodel;

import com.mitetix.studio.contentmodel.Type;
import com.mitetix.studio.contentmodel.TypeResolver;

import java.util.Collections;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Contributed by the tests bundle: an element of the test library with a kind attribute takes the
 * type named by it.
 */
public class TestTypeResolver implements TypeResolver {

	static final String NAMESPACE = "http://test.tau/ui";

	@Override
	public boolean shouldResolveNewType(Type type, String changedAttrName, String changedAttrValue) {
		// Only a change of kind can change the type. Changes to other attributes never do.
		return "kind".equals(changedAttrName);
	}

	@Override
	public Type resolve(Element element) {
		String kind = element.getAttribute("kind");
		// getAttribute returns an empty string for a missing attribute, so an element without kind
		// gets no type.
		return kind.isEmpty() ? null : new Type(NAMESPACE, kind, true, this);
	}

	@Override
	public Set<String> getTargetNamespace() {
		return Collections.singleton(NAMESPACE);
	}
}
