/*
 * Runs the new application project wizard entirely from code: it fills the project name, title,
 * vendor and theme, picks the third template, and finishes. It then checks the project type, the
 * config.json fields, the generated scripts and scene, and the namespace settings file. The
 * project handle is fixed to "my-app", the name typed into the wizard, so tearDown can delete the
 * project the wizard created.
 */
package com.mitetix.studio.tests.support;

import static com.mitetix.studio.tests.support.SupportTestUtil.*;
import static org.junit.Assert.*;

import com.mitetix.studio.contentmodel.util.CMUtil;
import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.project.AppInfoBlock;
import com.mitetix.studio.uiframework.support.project.NewTauAppProjectWizard;
import com.mitetix.studio.uiframework.support.util.TauProjectUtil;
import com.mitetix.studio.uiframework.support.util.TauProjectUtil.ProjectType;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;
import org.junit.After;
import org.junit.Test;

public class NewTauAppProjectWizardTest {
	private IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("my-app");

	@After
	public void tearDown() throws Exception {
		closeEditors();
		project.delete(true, null);
	}

	@Test
	public void finishCreatesApplicationProjectFromChosenTemplate() throws Exception {
		ui(() -> {
			NewTauAppProjectWizard wizard = new NewTauAppProjectWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			Dialog dialog = new Dialog(wizard);
			// The first text field on the first page takes the project name.
			find(wizard.getPages()[0].getControl(), Text.class).get(0).setText("my-app");
			AppInfoBlock block = find(dialog.shell(), AppInfoBlock.class).get(0);
			// getAppName returns null in this wizard, while the dashboard app wizard returns a
			// text field from it.
			assertNull(block.getAppName());
			Text title = find(block, Text.class).get(0);
			// Until a title is entered, Finish is refused and the page shows an error.
			assertFalse(wizard.canFinish());
			assertNotNull(wizard.getPages()[0].getErrorMessage());
			title.setText("My App");
			// The third text field of the block takes the vendor.
			find(block, Text.class).get(2).setText("ACME");
			Combo theme = find(block, Combo.class).get(0);
			theme.select(theme.indexOf("ios"));
			// select fires no event, so Selection is sent by hand for the wizard to record the
			// theme.
			theme.notifyListeners(SWT.Selection, new Event());
			assertTrue(wizard.canFinish());
			Table templates = find(wizard.getPages()[1].getControl(), Table.class).get(0);
			Event select = new Event();
			// The event carries the item, as a real click on the third template row would.
			select.item = templates.getItem(2);
			templates.select(2);
			templates.notifyListeners(SWT.Selection, select);
			assertTrue(dialog.finish());
			flushEvents();
			IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			// Finishing opens default.scene in the active editor; flushEvents above lets that
			// happen first.
			assertEquals(project.getFile("default.scene"), ResourceUtil.getFile(editor.getEditorInput()));
		});
		assertEquals(ProjectType.APPLICATION, TauProjectUtil.getProjectType(project));
		String config = read(project.getFile("config.json"));
		assertTrue(config, config.contains("\"title\": \"My App\"") && config.contains("\"vendor\": \"ACME\"")
				&& config.contains("\"theme\": \"ios\"") && config.contains("\"version\": \"1.0.0\""));
		// The hyphen in "my-app" becomes an underscore in the script namespace "my_app".
		assertTrue(read(project.getFile("main.js")).contains("my_app.MainController = tau.ui.TabBarController"));
		assertTrue(read(project.getFile("default.js")).contains("my_app.DefaultController"));
		assertTrue(read(project.getFile("default.scene")).contains(Constants.SCENE_NAMESPACE));
		// The project's namespace settings are stored under .settings, and CMUtil reports the
		// scene namespace as available.
		assertTrue(project.getFile(".settings/com.mitetix.studio.contentmodel.projectNamespace.xml").exists());
		assertTrue(CMUtil.getAvailableNamespace(project).contains(Constants.SCENE_NAMESPACE));
	}
}
