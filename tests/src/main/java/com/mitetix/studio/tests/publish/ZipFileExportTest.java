/*
 * Exercises the zip export end to end through its wizard, and checks which projects the export's
 * popup menu contribution is shown on. The first test exports a fresh application project twice
 * through export, which reads back the sorted entry names of each archive. Between the two exports
 * it deletes a scene, so the second archive shows whether the compiled scene left with it. offered
 * searches the extension registry for the contribution that declares an action id and evaluates
 * that contribution's visibility expression against a project. Each test deletes what it created
 * in a finally block, even when an assertion fails.
 */
package com.mitetix.studio.tests.publish;

import static com.mitetix.studio.tests.publish.PublishTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.actions.ZipFileExportAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.ActionExpression;
import org.junit.Test;

/**
 * ActionExpression, used by offered, is an internal Eclipse UI class, and this annotation silences
 * the restricted-access warning for it.
 */
@SuppressWarnings("restriction")
public class ZipFileExportTest {

	@Test
	public void zipHoldsProjectFilesWithoutDotFilesAndCompiledScenes() throws Exception {
		showProjectExplorer();
		IProject project = createProject("zipapp", Constants.APPLICATION_NATURE_ID, "app");
		Path dir = Files.createTempDirectory("zip");
		Path zip = dir.resolve("out/zipapp.zip");
		try {
			// The expected list is already sorted to match export's sort. Equality means the
			// archive holds exactly these entries: a "ui/" directory entry, the scenes with their
			// compiled .js, and no dot files.
			assertEquals(List.of("config.json", "main.js", "main.scene", "main.scene.js", "ui/", "ui/page.scene",
					"ui/page.scene.js"), export(project, zip));
			// a scene deleted since the last export leaves no compiled scene behind
			project.getFile("ui/page.scene").delete(true, null);
			// This export writes to a new file in the same out folder. Only the absence of the
			// compiled scene is checked here, not the full entry list.
			assertFalse(export(project, dir.resolve("out/again.zip")).contains("ui/page.scene.js"));
		} finally {
			project.delete(true, null);
			// Removes the temporary folder along with both archives written into it.
			deleteTree(dir);
		}
	}

	/**
	 * The out folder under the temporary directory is never created here, so the export must
	 * create the archive's parent folders for the test to pass. waitForClose must return before
	 * the zip is opened, or the archive may not be written yet. Entry names are sorted so the
	 * result does not depend on the order of entries in the archive.
	 */
	private static List<String> export(IProject project, Path zip) throws Exception {
		runObjectAction(new ZipFileExportAction(), project);
		Shell wizard = waitForShell("Export");
		setDestination(wizard, zip.toString());
		press(wizard, "&Finish");
		waitForClose(wizard);
		// try-with-resources closes the archive before the caller's finally deletes the folder
		// that holds it.
		try (ZipFile file = new ZipFile(zip.toFile())) {
			return Collections.list(file.entries()).stream().map(e -> e.getName()).sorted().collect(Collectors.toList());
		}
	}

	@Test
	public void exportIsOfferedOnApplicationProjectsOnly() throws Exception {
		IProject app = createProject("zipoffered", Constants.APPLICATION_NATURE_ID, "app");
		IProject dashboard = createProject("zipdashboard", Constants.DASHBOARD_NATURE_ID, "dashboard");
		try {
			assertTrue(offered("ZipFileExportAction", app));
			assertFalse(offered("ZipFileExportAction", dashboard));
			// A dashboard project does get its own publish action, so the false result above comes
			// from the visibility rule and not from a lookup that finds nothing.
			assertTrue(offered("PublishWebappAction", dashboard));
		} finally {
			app.delete(true, null);
			dashboard.delete(true, null);
		}
	}

	/** Evaluates the visibility of the popup contribution holding the action, as the context menu does. */
	private static boolean offered(String action, IProject project) {
		// Scans every popupMenus contribution in the registry. The first action element whose id
		// matches wins.
		for (IConfigurationElement contribution : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.popupMenus")) {
			for (IConfigurationElement element : contribution.getChildren("action")) {
				if (("com.mitetix.studio.uiframework.support.actions." + action).equals(element.getAttribute("id"))) {
					// Only the first visibility child is evaluated. A matching contribution with
					// no visibility element would throw ArrayIndexOutOfBoundsException rather than
					// return a result.
					return new ActionExpression(contribution.getChildren("visibility")[0]).isEnabledFor(project);
				}
			}
		}
		// An unknown action id fails the test instead of returning false, so a mistyped id cannot
		// pass as "not offered".
		throw new AssertionError(action + " not contributed");
	}
}
