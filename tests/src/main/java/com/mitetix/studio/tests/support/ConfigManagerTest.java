/*
 * Verifies how ConfigManager maps a resource to the AppConfig of the application that holds it: an
 * app folder under apps/ in a dashboard project, or the root of an application project. Resources
 * outside any existing app folder map to null. Each test assigns the project field, which tearDown
 * deletes.
 */
package com.mitetix.studio.tests.support;

import static com.mitetix.studio.tests.support.SupportTestUtil.*;
import static org.junit.Assert.*;

import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.config.AppConfig;
import com.mitetix.studio.uiframework.support.config.ConfigManager;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.After;
import org.junit.Test;

public class ConfigManagerTest {
	private IProject project;

	@After
	public void tearDown() throws Exception {
		project.delete(true, null);
	}

	@Test
	public void themeOfAppInDashboardFollowsEdits() throws Exception {
		project = createProject("cfgdash", Constants.DASHBOARD_NATURE_ID);
		IFile config = createFile(project, "apps/a1/config.json", "{ \"theme\": \"ios\" }");
		// main.js is never created; a handle inside the app folder is enough to look up the
		// config.
		AppConfig appConfig = ConfigManager.instance().getAppConfig(project.getFile("apps/a1/main.js"));
		// Both resources of app a1 share one AppConfig instance.
		assertSame(appConfig, ConfigManager.instance().getAppConfig(config));
		assertEquals("ios", appConfig.getTheme());
		config.setContents(new ByteArrayInputStream("{ \"theme\": \"default\" }".getBytes()), true, false, null);
		// The same object reports the new theme once config.json is rewritten, so callers may hold
		// on to it across edits.
		assertEquals("default", appConfig.getTheme());
	}

	@Test
	public void applicationConfigIsProjectRoot() throws Exception {
		project = createProject("cfgapp", Constants.APPLICATION_NATURE_ID);
		AppConfig appConfig = ConfigManager.instance().getAppConfig(project);
		// An application project has an AppConfig even before config.json exists; its theme is
		// then null.
		assertNull(appConfig.getTheme());
		createFile(project, "config.json", "{ \"theme\": \"ios\", \"stage\": { \"width\": 320 } }");
		// A folder that does not exist still resolves to the project root's config, now read from
		// the new config.json.
		assertEquals("ios", ConfigManager.instance().getAppConfig(project.getFolder("x")).getTheme());
	}

	@Test
	public void dashboardResourceOutsideAnExistingAppFolderHasNoConfig() throws Exception {
		project = createProject("cfgnone", Constants.DASHBOARD_NATURE_ID);
		// A config.json at the dashboard root and a file directly under apps/ both lie outside any
		// app folder.
		for (String path : new String[] { "config.json", "apps/x.js" }) {
			assertNull(path, ConfigManager.instance().getAppConfig(createFile(project, path, "{}")));
		}
		// A path inside an app folder that does not exist also maps to null.
		assertNull(ConfigManager.instance().getAppConfig(project.getFile("apps/missing/main.js")));
	}
}
