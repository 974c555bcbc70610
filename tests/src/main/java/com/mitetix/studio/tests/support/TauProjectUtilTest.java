/*
 * Checks TauProjectUtil across the two project kinds: type detection from the nature, mapping
 * resources to app-relative and absolute paths, finding the app root, and generating a dashboard
 * config. In a dashboard project the app's own folder, apps/<name>, plays the part of the project
 * root. The three project fields start null, and each test sets only the ones it uses.
 */
package com.mitetix.studio.tests.support;

import static com.mitetix.studio.tests.support.SupportTestUtil.*;
import static org.junit.Assert.*;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.util.TauProjectUtil;
import com.mitetix.studio.uiframework.support.util.TauProjectUtil.ProjectType;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.junit.After;
import org.junit.Test;

public class TauProjectUtilTest {
	private IProject app, dash, plain;

	@After
	public void tearDown() throws Exception {
		// Deletes only the projects the test created; fields left null are skipped.
		for (IProject p : new IProject[] { app, dash, plain }) {
			if (p != null) {
				p.delete(true, null);
			}
		}
	}

	@Test
	public void typesAndPathsOfBothKinds() throws Exception {
		app = createProject("utilapp", Constants.APPLICATION_NATURE_ID);
		dash = createProject("utildash", Constants.DASHBOARD_NATURE_ID);
		plain = createProject("utilplain", null);
		assertEquals(ProjectType.APPLICATION, TauProjectUtil.getProjectType(app));
		assertEquals(ProjectType.DASHBOARD, TauProjectUtil.getProjectType(dash));
		assertFalse(TauProjectUtil.isTauProject(plain));

		createFile(app, "js/a.js", "");
		createFile(dash, "apps/a1/js/a.js", "");
		// Both kinds give the same app-relative path; the dashboard drops its apps/a1 prefix.
		assertEquals(new Path("/js/a.js"), TauProjectUtil.computeApplicationPath(app.getFile("js/a.js")));
		assertEquals(new Path("/js/a.js"), TauProjectUtil.computeApplicationPath(dash.getFile("apps/a1/js/a.js")));
		assertEquals(dash.getFolder("apps/a1"), TauProjectUtil.getApplicationRoot(dash.getFile("apps/a1/js/a.js")));
		// For an application project the absolute path starts with the project name. For a
		// dashboard it starts with the app folder name, a1, with no leading slash.
		assertEquals(new Path("/utilapp/js"), TauProjectUtil.computeAbsolutePath(app.getFolder("js")));
		assertEquals(new Path("a1/js"), TauProjectUtil.computeAbsolutePath(dash.getFolder("apps/a1/js")));
		// A folder outside apps/, or one in a project that is not a Tau project, has no absolute
		// path.
		assertNull(TauProjectUtil.computeAbsolutePath(dash.getFolder("other")));
		assertNull(TauProjectUtil.computeAbsolutePath(plain.getFolder("js")));
	}

	@Test
	public void dashboardConfigFromBundledTemplateListsApps() throws Exception {
		dash = createProject("utildash", Constants.DASHBOARD_NATURE_ID);
		createFile(dash, "apps/a1/config.json", "{}");
		createFile(dash, "apps/a2/config.json", "{}");
		// A folder under apps/ with no config.json does not count as an app.
		createFile(dash, "apps/noconfig/x.js", "");
		File out = Files.createTempDir();
		TauProjectUtil.generateProjectConfig(dash, new Path(out.getPath()));
		String config = Files.toString(new File(out, "config.json"), Charsets.UTF_8);
		// The generated config takes its title from the project name and lists only a1 and a2.
		assertTrue(config, config.contains("\"title\": \"utildash\"") && config.contains("['a1','a2']"));
	}
}
