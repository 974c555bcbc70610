/*
 * Launches an HTML file of a new app project through TAULaunchShortcut and checks the launch
 * configuration that the shortcut creates. A second test checks that a selection with no resource
 * creates no configuration. tearDown ends all launches, deletes all configurations and deletes the
 * project.
 */
package com.mitetix.studio.tests.debug;

import static com.mitetix.studio.tests.debug.DebugTestUtil.*;
import static org.junit.Assert.*;

import com.mitetix.studio.chromedebug.TAULaunchShortcut;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.After;
import org.junit.Test;

public class JavaScriptLaunchShortcutTest {
	private IProject project;

	@After
	public void tearDown() throws Exception {
		cleanUp(project);
	}

	@Test
	public void htmlFileLaunchCreatesChromeDebugConfiguration() throws Exception {
		project = createAppProject("jsapp");
		IFile html = createFile(project, "index.html", "<html></html>");
		// launch returns only once the new launch has two processes, so the configuration read
		// here belongs to a running launch.
		ILaunchConfiguration configuration = launch(new TAULaunchShortcut(), html, "run").getLaunchConfiguration();
		assertEquals("tau.chromedebug.launch", configuration.getType().getIdentifier());
		// The name is the file name followed by the project name in parentheses.
		assertEquals("index.html (in jsapp)", configuration.getName());
		assertEquals("jsapp", configuration.getAttribute("PROJECT_NAME", ""));
		assertArrayEquals(new IResource[] { html }, configuration.getMappedResources());
	}

	@Test
	public void selectionWithoutResourceLaunchesNothing() throws Exception {
		// No project is created here, so project stays null and cleanUp skips it.
		ui(() -> new TAULaunchShortcut().launch(StructuredSelection.EMPTY, "run"));
		// Only configurations of the chromedebug type are counted, and the earlier tearDown
		// deleted all configurations.
		assertEquals(0, launchManager().getLaunchConfigurations(
				launchManager().getLaunchConfigurationType("tau.chromedebug.launch")).length);
	}
}
