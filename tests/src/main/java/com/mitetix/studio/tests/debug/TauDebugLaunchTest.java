/*
 * Checks the debug side of the TAU launch. Launching an app project in debug mode through
 * TauLaunchShortcut must give a live JavaScript target on the emulator page, whose source locator
 * maps served URLs to workspace files and back. A second test checks the same mapping for a
 * dashboard project by calling DashboardSourceLookupDelegate directly, without launching. Each
 * test stores its project so tearDown can pass it to cleanUp.
 */
package com.mitetix.studio.tests.debug;

import static com.mitetix.studio.tests.debug.DebugTestUtil.*;
import static org.junit.Assert.*;

import com.mitetix.studio.uiframework.debug.DebugUtils;
import com.mitetix.studio.uiframework.debug.core.launch.DashboardSourceLookupDelegate;
import com.mitetix.studio.uiframework.debug.ui.TauLaunchShortcut;
import com.mitetix.studio.uiframework.support.Constants;

import java.lang.reflect.Method;

import org.chromium.debug.core.model.VmResourceRef;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;

public class TauDebugLaunchTest {
	private IProject project;

	@After
	public void tearDown() throws Exception {
		cleanUp(project);
	}

	@Test
	public void debugAsAttachesToThePageAndMapsSources() throws Exception {
		project = createAppProject("debugapp");
		ILaunch launch = launch(new TauLaunchShortcut(), project, "debug");
		IDebugTarget target = launch.getDebugTarget();
		String base = serverUrl(project);
		// The target is named after the page it attaches to: the server base URL, the emulator
		// page and the app name as query.
		assertEquals("JavaScript " + base + "Emulator/Emulator.html?app=debugapp", target.getName());
		assertFalse(target.isTerminated());

		AbstractSourceLookupDirector locator = (AbstractSourceLookupDirector) launch.getSourceLocator();
		IFile main = project.getFile("main.js");
		// A URL under apps/<project>/ resolves to the project file at the same relative path; a
		// path with no file gives null rather than an error.
		assertEquals(main, locator.getSourceElement(base + "apps/debugapp/main.js"));
		assertNull(locator.getSourceElement(base + "apps/debugapp/missing.js"));
		// Reached by reflection on the locator's runtime class; the reverse mapping must give back
		// the exact URL the forward mapping accepted.
		Method findVmResourceRef = locator.getClass().getMethod("findVmResourceRef", IFile.class);
		findVmResourceRef.setAccessible(true);
		assertEquals(base + "apps/debugapp/main.js", ((VmResourceRef) findVmResourceRef.invoke(locator, main)).getUrl());

		// The target ends with the page's tab.
		JSONArray tabs = new JSONArray(chromiumTabs());
		// Closing the page's tab through the /json/close endpoint on the debug port is the only
		// stop signal sent; waitFor then expects the target to end on its own.
		for (int i = 0; i < tabs.length(); i++) {
			if (tabs.getJSONObject(i).getString("url").endsWith("?app=debugapp")) {
				get("http://" + HOST + ":" + DebugUtils.getDebugPort() + "/json/close/" + tabs.getJSONObject(i).getString("id"));
			}
		}
		waitFor(target::isTerminated);
	}

	@Test
	public void dashboardUrlsMapToTheirAppFiles() throws Exception {
		project = createProject("debugdash", Constants.DASHBOARD_NATURE_ID);
		DashboardSourceLookupDelegate delegate = new DashboardSourceLookupDelegate(project);
		IFile file = project.getFile("apps/app1/main.js");
		assertEquals(file, delegate.getFile(serverUrl(project) + "apps/app1/main.js"));
		assertEquals(serverUrl(project) + "apps/app1/main.js", delegate.getUrl(file));
		// A URL whose path prefix differs from the project's server URL maps to no file.
		assertNull(delegate.getFile("http://" + HOST + "/other/apps/app1/main.js"));
	}
}
