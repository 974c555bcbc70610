/*
 * Tests CMUtil on a structured model fetched from the WST model manager. setUp installs both test
 * namespaces, rewrites page.xml and takes the model for edit. tearDown must release that edit
 * reference again. The tests cover type and tag lookup, prefix lookup and creation, namespace
 * validity, available child tags, the contributed TypeResolver, and Type equality and hashing.
 */
package com.mitetix.studio.tests.contentmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mitetix.studio.contentmodel.TagInfo;
import com.mitetix.studio.contentmodel.Type;
import com.mitetix.studio.contentmodel.TypeResolver;
import com.mitetix.studio.contentmodel.plugin.TagLibraryRegistry;
import com.mitetix.studio.contentmodel.plugin.TypeResolverRegistry;
import com.mitetix.studio.contentmodel.util.CMUtil;
import com.mitetix.studio.uiframework.support.Constants;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * CMUtil on a WST XML model of page.xml in a project whose namespace list holds both test libraries.
 */
@SuppressWarnings("restriction")
public class CMUtilTest {

	private static final String UI = "http://test.tau/ui";
	/**
	 * OTHER's default prefix is o, and page.xml binds o to urn:taken, so prefix creation for OTHER
	 * has to pick another name.
	 */
	private static final String OTHER = "http://test.tau/other";

	private IProject project;
	private IDOMModel model;
	private IDOMDocument document;

	@Before
	public void setUp() throws Exception {
		project = NamespaceManagerTest.project("cmutil");
		CMUtil.installNamespace(project, Arrays.asList(UI, OTHER));
		IFile file = project.getFile("page.xml");
		String xml = "<root xmlns:ui=\"" + UI + "\" xmlns:o=\"urn:taken\"><ui:button/><ui:list kind=\"item\"/></root>";
		// The project helper reuses an existing project, so page.xml is deleted and recreated to
		// drop edits an earlier test left in it.
		if (file.exists()) {
			file.delete(true, null);
		}
		file.create(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true, null);
		// getModelForEdit adds an edit reference to the model; releaseFromEdit in tearDown must
		// balance it.
		model = (IDOMModel) StructuredModelManager.getModelManager().getModelForEdit(file);
		document = model.getDocument();
	}

	@After
	public void tearDown() {
		model.releaseFromEdit();
	}

	@Test
	public void typeAndTagOfANamespacedElement() {
		Element button = (Element) document.getDocumentElement().getElementsByTagName("ui:button").item(0);
		// The type takes the element's namespace URI and its local name, without the ui: prefix.
		Type type = CMUtil.getType(button);
		assertEquals(UI, type.getNamespaceUri());
		assertEquals("button", type.getName());
		// assertSame requires the very tag object held by the registry, not an equal copy.
		assertSame(TagLibraryRegistry.instance().get(UI).getTagByName("button"), CMUtil.getTag(button));
	}

	@Test
	public void prefixesAreFoundOrAddedWithAFreeNumber() {
		assertEquals("ui", CMUtil.getPrefixForUri(UI, document));
		// the library's default prefix "o" is taken by another URI
		assertEquals("o1", CMUtil.getOrCreatePrefixForUri(OTHER, document));
		// The new xmlns:o1 declaration is written onto the root element, so the second call finds
		// o1 instead of creating o2.
		assertEquals(OTHER, document.getDocumentElement().getAttribute("xmlns:o1"));
		assertEquals("o1", CMUtil.getOrCreatePrefixForUri(OTHER, document));
	}

	@Test
	public void validNamespaces() {
		// The empty string and HTML count as valid without being in the project's namespace list;
		// only the unlisted URI fails.
		assertTrue(CMUtil.isValidNamespace("", document));
		assertTrue(CMUtil.isValidNamespace("HTML", document));
		assertTrue(CMUtil.isValidNamespace(UI, document));
		assertFalse(CMUtil.isValidNamespace("urn:unknown", document));
	}

	@Test
	public void availableChildTagsFollowTheLibrariesFileTypes() {
		List<TagInfo> tags = CMUtil.getAvailableChildTags(project, null, (IDOMNode) document.getDocumentElement());
		List<String> names = new ArrayList<String>();
		for (TagInfo tag : tags) {
			names.add(tag.getTagName());
		}
		// The names are sorted so that the assertion does not depend on the order the method
		// returns.
		Collections.sort(names);
		// the other library applies to Java sources only, and page.xml is no HTML file
		assertEquals(Arrays.asList("ui:button", "ui:item", "ui:list"), names);
	}

	@Test
	public void contributedTypeResolverResolvesTheType() {
		// Resolvers are looked up by target namespace, and exactly one, the test resolver, is
		// expected for UI.
		Collection<TypeResolver> resolvers = TypeResolverRegistry.get(Collections.singleton(UI));
		assertEquals(1, resolvers.size());
		assertTrue(resolvers.iterator().next() instanceof TestTypeResolver);
		Element list = (Element) document.getDocumentElement().getElementsByTagName("ui:list").item(0);
		// The element ui:list with kind="item" resolves through TestTypeResolver to type item, not
		// to list.
		Type type = CMUtil.getType(list);
		assertEquals("item", type.getName());
		// The resolved type carries its resolver, whose rule asks for re-resolution on any change
		// to the kind attribute, whatever the new value.
		assertTrue(type.shouldResolveNewType("kind", "button"));
	}

	@Test
	public void equalTypesHashAlike() {
		// Namespaces HTML and HTML5 and the names DIV, div and Div are expected to compare equal,
		// so the set keeps one element. Equal types must also hash alike for the HashSet and
		// HashMap lookups to succeed.
		Set<Type> types = new HashSet<Type>(Arrays.asList(new Type("HTML", "DIV", false), new Type("HTML5", "div", false)));
		assertEquals(1, types.size());
		assertTrue(types.contains(new Type("HTML5", "Div", false)));
		Map<Type, String> tags = new HashMap<Type, String>();
		// A Type built again from the same arguments must find the entry when used as a map key.
		tags.put(new Type(Constants.SCENE_NAMESPACE, "Button", true), "button");
		assertEquals("button", tags.get(new Type(Constants.SCENE_NAMESPACE, "Button", true)));
	}
}
