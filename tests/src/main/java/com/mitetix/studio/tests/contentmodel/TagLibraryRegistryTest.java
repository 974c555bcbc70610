/*
 * Tests the tag library registry in three settings: a library contributed by this test bundle, the
 * HTML and HTML5 libraries with their content-model rules, and a contribution that points at a
 * broken file. The broken-file test adds a temporary extension to the platform registry. It then
 * builds a fresh registry on the UI thread while a queued runnable reads and closes the resulting
 * error dialog, and it removes the extension in finally. Two helpers turn property lists into
 * names and give assertion messages in tag@property form.
 */
package com.mitetix.studio.tests.contentmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.mitetix.studio.contentmodel.plugin.TagLibraryRegistry;
import com.mitetix.studio.contentmodel.taglib.AllowedChildren;
import com.mitetix.studio.contentmodel.taglib.IProperty;
import com.mitetix.studio.contentmodel.taglib.ITag;
import com.mitetix.studio.contentmodel.taglib.TagLibrary;
import com.mitetix.studio.metadata.PropertyCategoryType;
import com.mitetix.studio.metadata.PropertyTypeType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.FrameworkUtil;

public class TagLibraryRegistryTest {

	@Test
	public void contributedLibraryIsFoundUnderItsNamespace() {
		// Libraries are keyed by namespace URI; this one comes from the test bundle with default
		// prefix ui.
		TagLibrary library = TagLibraryRegistry.instance().get("http://test.tau/ui");
		assertEquals("ui", library.getDefaultPrefix());
		ITag button = library.getTagByName("button");
		assertSame(library, button.getTagLibrary());
		assertEquals("Button", button.getDisplayName());
		// group properties first, then those of definitions, nested ones depth first
		assertEquals(Arrays.asList("id", "label", "icon", "item", "width", "onclick"), names(button.getProperties()));
		assertEquals(PropertyTypeType.TAGID, button.getPropertyByName("id").getType());
		IProperty label = button.getPropertyByName("label");
		assertEquals("Label", label.getDisplayName());
		assertEquals("OK", label.getDefaultPossibleValue());
		assertTrue(label.isRequired());
		// item is a complex property, and its nested type holds text and value in that order.
		assertEquals(Arrays.asList("text", "value"), names(button.getPropertyByName("item").getComplexType().getProperties()));
		assertEquals(PropertyCategoryType.CSS, button.getPropertyByName("width").getCategory());
		// width falls in the CSS category, which makes hasStyleProperty true for button; list has
		// no such property.
		assertTrue(button.hasStyleProperty());
		IProperty onclick = button.getPropertyByName("onclick");
		assertEquals(PropertyCategoryType.EVENTS, onclick.getCategory());
		assertEquals(PropertyTypeType.INLINESCRIPT, onclick.getType());

		ITag list = library.getTagByName("list");
		IProperty mode = list.getPropertyByName("mode");
		assertEquals(PropertyCategoryType.GENERAL, mode.getCategory());
		assertEquals(PropertyTypeType.ENUMERATED, mode.getType());
		assertEquals(Arrays.asList("single", "multi"), mode.getPossibleValues());
		// Only single has its own label, Single; multi is expected to fall back to its value as
		// its label.
		assertEquals(ImmutableMap.of("single", "Single", "multi", "multi"), mode.getPossibleValueLabel());
		assertEquals("multi", mode.getDefaultPossibleValue());
		assertEquals(Arrays.asList("true", "false"), list.getPropertyByName("disabled").getPossibleValues());
		assertFalse(list.hasStyleProperty());
	}

	@Test
	public void htmlLibrariesMapTheContentModel() {
		// HTML and HTML5 are separate libraries, so a tag can be present in one and missing from
		// the other.
		TagLibrary html = TagLibraryRegistry.instance().get("HTML");
		assertNotNull(TagLibraryRegistry.instance().get("HTML5").getTagByName("input"));
		// section is HTML5-only
		assertNull(html.getTagByName("section"));
		assertNotNull(TagLibraryRegistry.instance().get("HTML5").getTagByName("section"));

		ITag input = html.getTagByName("input");
		assertEquals(AllowedChildren.EMPTY, input.getAllowedChildren());
		// Each assertType checks one property type, and a failure names the case, for example
		// input@src.
		assertType(PropertyTypeType.IMAGE, input, "src");
		assertType(PropertyTypeType.INLINESTYLE, input, "style");
		assertType(PropertyTypeType.STYLECLASS, input, "class");
		assertType(PropertyTypeType.TAGID, input, "id");
		IProperty onclick = input.getPropertyByName("onclick");
		assertEquals(PropertyCategoryType.EVENTS, onclick.getCategory());
		assertEquals(PropertyTypeType.INLINESCRIPT, onclick.getType());
		IProperty checked = input.getPropertyByName("checked");
		assertEquals(PropertyTypeType.BOOLEAN, checked.getType());
		assertEquals("false", checked.getDefaultValue());
		IProperty type = input.getPropertyByName("type");
		assertEquals(PropertyTypeType.ENUMERATED, type.getType());
		assertTrue(type.getPossibleValues().contains("checkbox"));

		ITag td = html.getTagByName("td");
		assertType(PropertyTypeType.TAGIDREF, td, "headers");
		assertType(PropertyTypeType.COLOR, td, "bgcolor");
		// td allows text plus listed elements, ul allows only the listed li, and title allows text
		// only.
		assertEquals(AllowedChildren.TEXT_N_SPECIFIED, td.getAllowedChildren());
		ITag a = html.getTagByName("a");
		assertType(PropertyTypeType.URI, a, "href");
		// An a element may not have another a among its ancestors.
		assertEquals(Arrays.asList("a"), a.getProhibitedAncestors());
		assertTrue(html.getTagByName("img").getPropertyByName("alt").isRequired());
		assertType(PropertyTypeType.URI, html.getTagByName("script"), "src");
		assertEquals(AllowedChildren.SPECIFIED_ONLY, html.getTagByName("ul").getAllowedChildren());
		assertEquals(Arrays.asList("li"), html.getTagByName("ul").getAllowedChilds());
		assertEquals(AllowedChildren.TEXT_ONLY, html.getTagByName("title").getAllowedChildren());
	}

	@Test
	public void brokenFileIsReportedAndNotFatal() throws Exception {
		TagLibraryRegistry.instance(); // the shared registry is built before the broken contribution exists
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// getTemporaryUserToken is called by reflection because it is not declared on the
		// IExtensionRegistry interface. The same token is needed later to remove the extension.
		Object token = registry.getClass().getMethod("getTemporaryUserToken").invoke(registry);
		String xml = "<plugin><extension id=\"brokenTagLibrary\" point=\"com.mitetix.studio.contentmodel.TagLibrary\">"
				+ "<tagLibrary file=\"data/contentmodel/broken-taglib.xml\"/></extension></plugin>";
		// With persist false the contribution lasts for this session only; addContribution returns
		// true when it was accepted.
		assertTrue(registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactoryOSGi.createContributor(FrameworkUtil.getBundle(getClass())), false, null, null, token));
		try {
			// the error dialog blocks the UI thread; a runnable queued before it reads and closes it
			final List<String> messages = new ArrayList<String>();
			final TagLibraryRegistry[] libraries = new TagLibraryRegistry[1];
			// The error dialog runs its own event loop while the registry is being built, and that
			// loop runs the queued runnable. Without syncExec the runnable would run only after
			// construction had finished.
			Display.getDefault().syncExec(() -> {
				Display.getDefault().asyncExec(() -> {
					for (Shell shell : Display.getDefault().getShells()) {
						if ("Error".equals(shell.getText())) {
							collectLabels(shell, messages);
							shell.close();
						}
					}
				});
				// A fresh registry rereads every contribution, including the broken one just
				// added, which the shared instance built earlier never saw.
				libraries[0] = new TagLibraryRegistry();
			});
			// The broken library is left out while the valid library still loads in the same
			// registry.
			assertNull(libraries[0].get("http://test.tau/broken"));
			assertNotNull(libraries[0].get("http://test.tau/ui"));
			// The dialog's labels must name the broken file exactly once.
			assertEquals(1, messages.stream().filter(m -> m.contains("broken-taglib.xml")).count());
		} finally {
			// The unique extension id is the contributing bundle's symbolic name followed by the
			// id given in the XML.
			IExtension extension = registry.getExtension("com.mitetix.studio.tests.brokenTagLibrary");
			if (extension != null) {
				registry.removeExtension(extension, token);
			}
		}
	}

	/**
	 * The method recurses into nested composites, because dialog labels can sit below the shell's
	 * direct children.
	 */
	private static void collectLabels(Composite composite, List<String> texts) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Label) {
				texts.add(((Label) control).getText());
			} else if (control instanceof Composite) {
				collectLabels((Composite) control, texts);
			}
		}
	}

	private static void assertType(PropertyTypeType expected, ITag tag, String property) {
		assertEquals(tag.getName() + "@" + property, expected, tag.getPropertyByName(property).getType());
	}

	private static List<String> names(List<IProperty> properties) {
		List<String> names = new ArrayList<String>();
		for (IProperty property : properties) {
			names.add(property.getName());
		}
		return names;
	}
}
