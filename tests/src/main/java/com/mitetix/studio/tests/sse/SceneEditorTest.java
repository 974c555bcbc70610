/*
 * Content assist in the scene editor is driven through one editor opened for the whole class,
 * using the source viewer configuration taken from that editor. Each test builds text with a '|'
 * caret and hands it to assist. assist swaps the text into the shared document, finds the
 * processor registered for the partition at the caret, and records the proposals and the
 * processor's error message. Tests then check display strings, validate or apply proposals on the
 * same document. The project, file, editor and configuration are static and shared by every test.
 * A test that changes the project's installed namespaces restores them in finally, so later tests
 * still see the scene tags.
 */
package com.mitetix.studio.tests.sse;

import static com.mitetix.studio.tests.TestUtil.find;
import static com.mitetix.studio.tests.TestUtil.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mitetix.studio.contentmodel.util.CMUtil;
import com.mitetix.studio.sse.Constants;

import com.mitetix.studio.sse.ui.StructuredTextViewerConfiguration;
import com.mitetix.studio.sse.ui.quickassist.ResourceQuickAssistProposal;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistantExtension;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.contentassist.CustomCompletionProposal;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.FrameworkUtil;

/**
 * Opens main.scene in the scene editor and asks the content assist processor that the editor's
 * registered configuration installed, at the offset marked '|' in the text put in the editor.
 */
@SuppressWarnings("restriction")
public class SceneEditorTest {

	/**
	 * Tests build their text as SCENE plus body plus closing tag. SCENE is the root start tag
	 * declaring NS as the default namespace, followed by a newline.
	 */
	private static final String NS = com.mitetix.studio.uiframework.support.Constants.SCENE_NAMESPACE;
	private static final String SCENE = "<Scene xmlns=\"" + NS + "\">\n";

	/**
	 * Set once in openEditor and shared by every test; the project and its editor are released in
	 * closeEditor.
	 */
	private static IProject project;
	private static IFile file;
	private static StructuredTextEditor editor;
	private static SourceViewerConfiguration configuration;

	/**
	 * Holds the error message the processor reported for the last assist call. JUnit creates a new
	 * instance for each test method, so the value never carries over from another test.
	 */
	private String error;

	@BeforeClass
	public static void openEditor() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("sse");
		project.create(null);
		project.open(null);
		// Installs the scene namespace on the project so the content model knows the scene tags;
		// noKnownChildTagsWithoutTheNamespace removes it for a while.
		CMUtil.installNamespace(project, Collections.singleton(NS));
		file = project.getFile("main.scene");
		// The initial contents come from the test bundle entry data/sse/main.scene. Every assist
		// call replaces the text anyway.
		file.create(FrameworkUtil.getBundle(SceneEditorTest.class).getEntry("data/sse/main.scene").openStream(), true, null);
		// An empty logo.png gives the resource chooser in imageValueIsChosenFromTheProject a file
		// to pick.
		project.getFile("logo.png").create(new ByteArrayInputStream(new byte[0]), true, null);
		ui(() -> {
			try {
				editor = (StructuredTextEditor) IDE.openEditor(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
				// getSourceViewerConfiguration is protected in AbstractTextEditor, so it is called
				// reflectively with setAccessible. That way tests use the configuration the editor
				// actually installed.
				Method method = AbstractTextEditor.class.getDeclaredMethod("getSourceViewerConfiguration");
				method.setAccessible(true);
				configuration = (SourceViewerConfiguration) method.invoke(editor);
			} catch (Exception e) {
				// The lambda cannot throw the checked reflection and editor exceptions, so they
				// are wrapped.
				throw new RuntimeException(e);
			}
		});
	}

	@AfterClass
	public static void closeEditor() throws Exception {
		// Passing false closes without saving, so the text left behind by tests is discarded
		// before the project is deleted.
		ui(() -> editor.getSite().getPage().closeAllEditors(false));
		project.delete(true, null);
	}

	/** The document of the open scene editor. */
	private static IDocument document() {
		return editor.getTextViewer().getDocument();
	}

	/** Puts text in the editor and returns the proposals at its '|'. */
	private ICompletionProposal[] assist(String text) {
		// The offset is that of the first '|'; the bar itself is removed before the text is set,
		// so the offset points where the bar stood. For example, "<Pa|" gives offset 3 in the
		// document "<Pa". Text without a '|' gives -1, and the partition lookup then throws.
		final int offset = text.indexOf('|');
		// A one-element array lets the lambda hand the proposals back out.
		final ICompletionProposal[][] result = new ICompletionProposal[1][];
		ui(() -> {
			document().set(text.replace("|", ""));
			IContentAssistant assistant = configuration.getContentAssistant(editor.getTextViewer());
			String partitioning = ((IContentAssistantExtension) assistant).getDocumentPartitioning();
			IContentAssistProcessor processor;
			try {
				// Passing true gives precedence to a partition that is open at the offset, so a
				// caret right after typed text gets that text's processor. A BadLocationException
				// here means the offset lies outside the document.
				processor = assistant.getContentAssistProcessor(TextUtilities.getContentType(document(), partitioning, offset, true));
			} catch (BadLocationException e) {
				throw new IllegalStateException(e);
			}
			result[0] = processor.computeCompletionProposals(editor.getTextViewer(), offset);
			error = processor.getErrorMessage();
		});
		// A processor may return null; it is turned into an empty array so tests can assert a
		// length of 0.
		return result[0] == null ? new ICompletionProposal[0] : result[0];
	}

	/**
	 * Display strings are kept in the order the processor returned them, and tests assert on that
	 * order.
	 */
	private List<String> names(String text) {
		List<String> names = new ArrayList<String>();
		for (ICompletionProposal proposal : assist(text)) {
			names.add(proposal.getDisplayString());
		}
		return names;
	}

	@Test
	public void sceneOpensInTheSceneEditor() throws Exception {
		// The file resolves to the scene content type, which is what routes it to this editor.
		assertEquals(Constants.ContentTypeID_SCENE, file.getContentDescription().getContentType().getId());
		// The editor installed this plug-in's structured text configuration, not a generic one.
		assertTrue(configuration instanceof StructuredTextViewerConfiguration);
		ui(() -> assertNotNull(editor.getAdapter(IContentOutlinePage.class)));
		// The DOM root name is read from the editor's current model.
		ui(() -> assertEquals("Scene", ((IDOMModel) editor.getModel()).getDocument().getDocumentElement().getNodeName()));
	}

	@Test
	public void childTagsAfterTagOpen() {
		List<String> names = names(SCENE + "<|\n</Scene>");
		// preferred families first, then the complex property tag, no ListItem outside a ListView
		assertEquals(Arrays.asList("ListView", "Panel", "Scene.toolbar"), names.subList(0, 3));
		assertTrue(names.containsAll(Arrays.asList("Button", "Label", "Image")));
		assertFalse(names.contains("ListItem"));
		// Inside a ListView, ListItem moves to the front of the list.
		assertEquals("ListItem", names(SCENE + "<ListView>\n<|\n</ListView>\n</Scene>").get(0));
		// A Button's first proposal is its complex property tag, Button.icon.
		assertEquals(Arrays.asList("Button.icon"), names(SCENE + "<Button text=\"a\">\n<|\n</Button>\n</Scene>").subList(0, 1));
	}

	@Test
	public void typedPrefixFiltersTagNames() {
		// The typed prefix "Pa" leaves Panel as the only proposal.
		assertEquals(Arrays.asList("Panel"), names(SCENE + "<Pa|\n</Scene>"));
	}

	@Test
	public void noKnownChildTagsWithoutTheNamespace() {
		// An empty namespace set leaves the content model with no tag definitions. The finally
		// block reinstalls NS because the project is shared by later tests.
		CMUtil.installNamespace(project, Collections.<String> emptyList());
		try {
			assertEquals(0, assist(SCENE + "<Label>\n<|\n</Label>\n</Scene>").length);
			// The actual message is passed as the assertion message, so a failure shows what the
			// processor reported.
			assertTrue(error, error.contains("<Label> has no known child tags"));
		} finally {
			CMUtil.installNamespace(project, Collections.singleton(NS));
		}
	}

	@Test
	public void typedNamesMatchingNothingGiveNoProposals() {
		// Neither an attribute prefix nor a tag prefix that matches nothing may produce a
		// proposal.
		assertEquals(0, assist(SCENE + "<Image src=\"a.png\" zz|/>\n</Scene>").length);
		assertEquals(0, assist(SCENE + "<Zq|\n</Scene>").length);
	}

	@Test
	public void propertyElementsOfUnknownOrSimplePropertiesAreUnknown() {
		// Foo is not a known tag. text is a simple Button property, so Button.text is not a valid
		// property element either.
		for (String element : new String[] { "<Foo><Foo.bar |/></Foo>", "<Button text=\"a\"><Button.text |/></Button>" }) {
			assertEquals(0, assist(SCENE + element + "\n</Scene>").length);
			// String.valueOf turns a null message into "null", so the assertion fails instead of
			// throwing NullPointerException.
			assertTrue(error, String.valueOf(error).contains("is unknown"));
		}
	}

	@Test
	public void prefixedTagProposalsRejectTypedTextPastTheLocalName() {
		// Binds the scene namespace to the tau prefix, so tag proposals are shown as "tau:Name".
		String scene = SCENE.replace("<Scene xmlns", "<tau:Scene xmlns:tau");
		// Checks the tau:Panel proposal twice: once with nothing typed after '<', and once with
		// "tau:Pa" already typed.
		for (String text : new String[] { scene + "<|\n</tau:Scene>", scene + "<tau:Pa|\n</tau:Scene>" }) {
			// get() throws if no tau:Panel proposal is offered, which fails the test.
			CustomCompletionProposal panel = (CustomCompletionProposal) Arrays.stream(assist(text))
					.filter(p -> p.getDisplayString().equals("tau:Panel")).findFirst().get();
			int offset = panel.getReplacementOffset();
			ui(() -> {
				for (String typed : new String[] { "Pan", "Panelxy" }) {
					// Keeps the text up to the proposal's replacement offset and appends the typed
					// text. validate then runs with the caret at the end of that typed text.
					document().set(text.substring(0, offset) + typed);
					// "Pan" is a prefix of the local name and must stay valid. "Panelxy" runs past
					// the local name and must be rejected. The typed text is the failure message.
					assertEquals(typed, typed.equals("Pan"), panel.validate(document(), offset + typed.length(), null));
				}
			});
		}
	}

	@Test
	public void attributeNamesAndTheirInsertion() {
		// Attributes whose proposals carry a default value insert name="value"; the others insert
		// only the name.
		assertEquals(Arrays.asList("text", "align=\"left\""), names(SCENE + "<Label |/>\n</Scene>"));
		// present, complex and expert properties are left out
		assertEquals(Arrays.asList("enabled=\"true\"", "id", "onclick", "style"), names(SCENE + "<Button text=\"Go\" |/>\n</Scene>"));
		// With text already present, the first Label proposal is align.
		ICompletionProposal align = assist(SCENE + "<Label text=\"a\" |/>\n</Scene>")[0];
		ui(() -> {
			align.apply(document());
			assertTrue(document().get().contains("<Label text=\"a\" align=\"left\"/>"));
			// After apply, the selection starts at the inserted default value "left".
			assertEquals(document().get().indexOf("left"), align.getSelection(document()).x);
		});
	}

	@Test
	public void xmlnsProposedOnTheRoot() {
		// A root with no namespace declaration is offered xmlns:tau bound to the scene namespace.
		assertTrue(names("<Scene |>\n</Scene>").contains("xmlns:tau=\"" + NS + "\""));
		// This text already declares the default namespace, so no xmlns proposal of any form may
		// appear.
		assertFalse(names(SCENE.replace(">\n", " |>\n") + "</Scene>").toString().contains("xmlns"));
	}

	@Test
	public void enumeratedAndBooleanValues() {
		// Enumerated values come quoted and in alphabetical order; a boolean property offers
		// "false" and "true".
		assertEquals(Arrays.asList("\"grid\"", "\"horizontal\"", "\"vertical\""), names(SCENE + "<Panel layout=\"|\"/>\n</Scene>"));
		assertEquals(Arrays.asList("\"false\"", "\"true\""), names(SCENE + "<Panel scrollable=\"|\"/>\n</Scene>"));
		// The typed text "ho" narrows the values to those that begin with it.
		assertEquals(Arrays.asList("\"horizontal\""), names(SCENE + "<Panel layout=\"ho|\"/>\n</Scene>"));
		// similar-name match when no value begins with the typed text
		assertEquals(Arrays.asList("\"horizontal\""), names(SCENE + "<Panel layout=\"hzl|\"/>\n</Scene>"));
	}

	@Test
	public void cssPropertiesInStyle() {
		// The caret sits in the second declaration of the inline style, after "back".
		List<String> names = names(SCENE + "<Panel style=\"color: red; back|\"/>\n</Scene>");
		assertTrue(names.containsAll(Arrays.asList("background", "background-color")));
		assertFalse(names.contains("color"));
	}

	@Test
	public void htmlImageSourceIsChosenFromTheProject() {
		// Adds the XHTML namespace under prefix h. An img src value gets a single proposal that
		// opens the project resource chooser.
		ICompletionProposal[] proposals = assist(SCENE.replace(">\n", " xmlns:h=\"http://www.w3.org/1999/xhtml\">\n") + "<h:img src=\"|\"/>\n</Scene>");
		assertEquals(1, proposals.length);
		assertTrue(proposals[0] instanceof ResourceQuickAssistProposal);
	}

	@Test
	public void imageValueIsChosenFromTheProject() {
		// replace applies only to the closing string, not to SCENE, so the caret lands at the
		// start of the value "old.png".
		ICompletionProposal[] proposals = assist(SCENE + "<Image src=\"old.png\"/>\n</Scene>".replace("old", "|old"));
		assertEquals(1, proposals.length);
		assertTrue(proposals[0] instanceof ResourceQuickAssistProposal);
		ui(() -> {
			// apply opens the chooser dialog and runs its event loop until the dialog closes. The
			// code that drives the dialog is therefore queued with asyncExec so it runs inside
			// that loop.
			Display.getCurrent().asyncExec(() -> {
				Shell shell = Display.getCurrent().getActiveShell();
				// the chosen file's path replaces the value; without it the dialog is cancelled
				Tree tree = find(shell, Tree.class).get(0);
				// A null result closes the dialog, after which the assertion below fails.
				TreeItem logo = Arrays.stream(tree.getItems()).filter(i -> i.getText().equals("logo.png")).findFirst().orElse(null);
				if (logo == null) {
					shell.close();
					return;
				}
				// setSelection fires no event, so Selection is sent by hand with the item set, as
				// a click would.
				tree.setSelection(logo);
				Event event = new Event();
				event.item = logo;
				tree.notifyListeners(SWT.Selection, event);
				// Sends Selection to every button labelled "OK", which stands in for a click.
				for (Button button : find(shell, Button.class)) {
					if ("OK".equals(button.getText())) {
						button.notifyListeners(SWT.Selection, new Event());
					}
				}
			});
			proposals[0].apply(document());
			// The old value is replaced by the chosen file's name.
			assertTrue(document().get().contains("<Image src=\"logo.png\"/>"));
		});
	}
}
