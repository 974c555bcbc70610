/*
 * Checks how Tag turns the comma-separated rule strings of a metadata TagType into an
 * AllowedChildren kind and name lists. The tag helper builds an EMF TagType, sets one feature by
 * name through reflective eSet, and wraps it in a Tag with no properties.
 */
package com.mitetix.studio.tests.contentmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitetix.studio.contentmodel.taglib.AllowedChildren;
import com.mitetix.studio.contentmodel.taglib.IProperty;
import com.mitetix.studio.contentmodel.taglib.Tag;
import com.mitetix.studio.metadata.MetadataFactory;
import com.mitetix.studio.metadata.TagType;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class TagTest {

	@Test
	public void allowedChildrenRules() {
		// No rule at all means ANY.
		assertEquals(AllowedChildren.ANY, tag("allowedChilds", null).getAllowedChildren());
		// The empty keyword wins even when names are listed, so empty,div gives EMPTY.
		assertEquals(AllowedChildren.EMPTY, tag("allowedChilds", "empty,div").getAllowedChildren());
		assertEquals(AllowedChildren.ELEMENT_ONLY, tag("allowedChilds", "ELEMENT_ONLY").getAllowedChildren());
		// Keywords are matched regardless of case, as ELEMENT_ONLY and Any show.
		assertEquals(AllowedChildren.ANY, tag("allowedChilds", "Any").getAllowedChildren());
		assertEquals(AllowedChildren.TEXT_ONLY, tag("allowedChilds", "#PCDATA").getAllowedChildren());
		Tag single = tag("allowedChilds", "div");
		assertEquals(AllowedChildren.SPECIFIED_ONLY, single.getAllowedChildren());
		assertEquals(Arrays.asList("div"), single.getAllowedChilds());
		// Items are trimmed, and #PCDATA mixed with names gives TEXT_N_SPECIFIED, with only b and
		// i kept as names.
		Tag mixed = tag("allowedChilds", "b, #PCDATA ,i");
		assertEquals(AllowedChildren.TEXT_N_SPECIFIED, mixed.getAllowedChildren());
		assertEquals(Arrays.asList("b", "i"), mixed.getAllowedChilds());
		// A trailing comma adds no empty name.
		Tag elements = tag("allowedChilds", "b,i,");
		assertEquals(AllowedChildren.SPECIFIED_ONLY, elements.getAllowedChildren());
		assertEquals(Arrays.asList("b", "i"), elements.getAllowedChilds());
	}

	@Test
	public void requiredPreferredAndProhibitedLists() {
		assertEquals(Arrays.asList("a", "b"), tag("preferredChilds", "a, b").getPreferredChilds());
		assertEquals(Arrays.asList("page"), tag("requiredAncestors", "page").getRequiredAncestors());
		assertEquals(Arrays.asList("list", "menu"), tag("requiredParents", "list,menu").getRequiredParents());
		assertEquals(Arrays.asList("button"), tag("prohibitedAncestors", " button ").getProhibitedAncestors());
		// An unset list is empty, not null.
		assertTrue(tag("allowedChilds", "div").getRequiredParents().isEmpty());
	}

	private static Tag tag(String feature, String value) {
		TagType tagType = MetadataFactory.eINSTANCE.createTagType();
		tagType.eSet(tagType.eClass().getEStructuralFeature(feature), value);
		return new Tag(tagType, Collections.<IProperty> emptyList());
	}
}
