/*
 * Checks run-mode launches of TAU projects through TauLaunchShortcut. A launch must create a
 * tau.launch configuration mapped to the project, start a web server process and a browser
 * process, serve the project's files under several paths and open the emulator page. A second
 * launch of the same project must reuse the configuration and end the first one, and terminating
 * must stop the web server. A dashboard project is checked for serving its apps and for a
 * generated apps list in config.json.
 */
package com.mitetix.studio.tests.debug;

import static com.mitetix.studio.tests.debug.DebugTestUtil.*;
import static org.junit.Assert.*;

import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.debug.DebugUtils;
import com.mitetix.studio.uiframework.debug.ui.TauLaunchShortcut;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.junit.After;
import org.junit.Test;

public class TauRunLaunchTest {
	private IProject project;

	@After
	public void tearDown() throws Exception {
		cleanUp(project);
	}

	@Test
	public void runAsServesTheAppInChromiumAndReusesItsConfiguration() throws Exception {
		project = createAppProject("runapp");
		ILaunch first = launch(new TauLaunchShortcut(), project, "run");
		ILaunchConfiguration configuration = first.getLaunchConfiguration();
		assertEquals("tau.launch", configuration.getType().getIdentifier());
		assertArrayEquals(new IResource[] { project }, configuration.getMappedResources());
		assertEquals("runapp", configuration.getAttribute("PROJECT_NAME", ""));
		// Process order matters: index 0 is the web server and index 1 the browser.
		assertTrue(first.getProcesses()[0].getLabel().startsWith("TAU Web Server"));
		assertEquals("Chromium", first.getProcesses()[1].getLabel());
		String base = serverUrl(project);
		// The same file must be served both at the server root and under apps/<project>/.
		assertEquals(read(project.getFile("main.js")), get(base + "main.js"));
		assertEquals(read(project.getFile("main.js")), get(base + "apps/runapp/main.js"));
		// served on every address of the machine, not only on the one the URL names
		for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(network.getInetAddresses())) {
				// Only IPv4 addresses are tried; the path puts the project name straight after the
				// port, a third route to main.js, and each request is expected to succeed.
				if (address instanceof Inet4Address) {
					get("http://" + address.getHostAddress() + ":" + DebugUtils.getWebServerPort() + "/runapp/main.js");
				}
			}
		}
		// The emulator page links the launcher, the launcher loads lib/tau.js, and that file must
		// be served too.
		assertTrue(get(base + "Emulator/Emulator.html").contains("launcher.html"));
		assertTrue(get(base + "launcher.html").contains("lib/tau.js"));
		get(base + "lib/tau.js");
		String page = "\"" + base + "Emulator/Emulator.html?app=runapp\"";
		// The closing quote is part of the match, so the page URL must appear exactly, with the
		// app query and nothing after it.
		waitFor(() -> chromiumTabs().contains(page));

		ILaunch second = launch(new TauLaunchShortcut(), project, "run");
		// Relaunching reuses the one saved configuration instead of creating a second, and ends
		// and removes the first launch.
		assertEquals(configuration, second.getLaunchConfiguration());
		assertEquals(1, launchManager().getLaunchConfigurations().length);
		assertTrue(first.isTerminated());
		assertFalse(Arrays.asList(launchManager().getLaunches()).contains(first));

		second.terminate();
		waitFor(second::isTerminated);
		// After termination the request must fail with an IOException; any response fails the
		// test.
		try {
			get(base + "main.js");
			fail("the web server still serves after the launch ended");
		} catch (IOException expected) {
		}
	}

	@Test
	public void dashboardLaunchServesItsAppsAndShowsTheDashboard() throws Exception {
		project = createProject("dashboard", Constants.DASHBOARD_NATURE_ID);
		createFile(project, "apps/app1/config.json", "{ \"theme\": \"default\" }");
		createFile(project, "apps/app1/main.js", "var app1;");
		launch(new TauLaunchShortcut(), project, "run");
		String base = serverUrl(project);
		assertEquals("var app1;", get(base + "apps/app1/main.js"));
		// The generated config.json lists app1 in single quotes.
		assertTrue(get(base + "config.json").contains("'app1'"));
		String page = "\"" + base + "Emulator/Emulator.html\"";
		// The dashboard page is opened with no app query.
		waitFor(() -> chromiumTabs().contains(page));
	}
}
