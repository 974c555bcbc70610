/*
 * Drives NewSceneWizard from code: the selection passed to init picks the target container, and
 * the first page is given a file name. The test then finishes through the support Dialog and reads
 * back the files created. In an application project the wizard writes a scene and a controller
 * script and opens the scene; in a project with no nature it writes only the scene. tearDown
 * closes editors before deleting the project.
 */
package com.mitetix.studio.tests.support;

import static com.mitetix.studio.tests.support.SupportTestUtil.*;
import static org.junit.Assert.*;

import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.scene.NewSceneFileWizardPage;
import com.mitetix.studio.uiframework.support.scene.NewSceneWizard;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;
import org.junit.After;
import org.junit.Test;

public class NewSceneWizardTest {
	private IProject project;

	@After
	public void tearDown() throws Exception {
		closeEditors();
		project.delete(true, null);
	}

	/**
	 * finish is true only when the dialog closed, that is, when the wizard accepted Finish.
	 * flushEvents then runs queued UI work, such as opening the editor, before the test inspects
	 * results.
	 */
	private void runWizard(IContainer container, String name) {
		ui(() -> {
			NewSceneWizard wizard = new NewSceneWizard();
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(container));
			Dialog dialog = new Dialog(wizard);
			((NewSceneFileWizardPage) wizard.getPages()[0]).setFileName(name);
			assertTrue(dialog.finish());
			flushEvents();
		});
	}

	@Test
	public void sceneAndControllerInTauFolder() throws Exception {
		project = createProject("scenes", Constants.APPLICATION_NATURE_ID);
		project.getFolder("views").create(true, true, null);
		runWizard(project.getFolder("views"), "home");
		String scene = read(project.getFile("views/home.scene"));
		assertTrue(scene.contains("<Scene xmlns=\"" + Constants.SCENE_NAMESPACE + "\""));
		// The controller name joins project name, folder and capitalised file name: scenes + views
		// + Home gives scenes.views.HomeController.
		assertTrue(read(project.getFile("views/home.js")).contains("scenes.views.HomeController = "));
		ui(() -> {
			IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			// The new scene is open in the active editor.
			assertEquals(project.getFile("views/home.scene"), ResourceUtil.getFile(editor.getEditorInput()));
		});
	}

	@Test
	public void onlySceneOutsideTauProject() throws Exception {
		// A null nature makes this a plain project.
		project = createProject("plain", null);
		runWizard(project, "home");
		assertTrue(project.getFile("home.scene").exists());
		// No controller script is written outside an application project.
		assertFalse(project.getFile("home.js").exists());
	}
}
