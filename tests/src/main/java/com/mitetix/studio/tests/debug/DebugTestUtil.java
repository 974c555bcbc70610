package com.mitetix.studio.tests.debug;

import com.mitetix.studio.tests.TestUtil;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.mitetix.studio.uiframework.debug.DebugUtils;
import com.mitetix.studio.uiframework.support.project.SetupTauProjectOperation;
import com.mitetix.studio.uiframework.support.project.TauAppData;
import com.mitetix.studio.uiframework.support.util.TauProjectUtil;

import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.StructuredSelection;

/** Shared steps of the run/debug tests: TAU projects, launching through a shortcut, HTTP reads. */
class DebugTestUtil extends TestUtil {

	/**
	 * Loopback address as text; the Chromium debug port is queried on it.
	 */
	static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

	/** An application project as the new project wizard sets it up. */
	static IProject createAppProject(String name) throws Exception {
		IProject project = createProject(name, null);
		TauAppData appData = new TauAppData();
		appData.setAppName(name);
		appData.setAppTitle(name);
		appData.setAppVersion("1.0.0");
		appData.setAppVendor("test");
		appData.setAppTheme("default");
		appData.setProjectTemplate(TauProjectUtil.getDefaultProjectTemplate());
		new SetupTauProjectOperation(project, appData, false).run(null);
		return project;
	}

	static String get(String url) throws Exception {
		return CharStreams.toString(new InputStreamReader(new URL(url).openStream(), Charsets.UTF_8));
	}

	/** The app's URL on the host address, as the launch delegate builds it. */
	static String serverUrl(IProject project) throws Exception {
		return "http://" + InetAddress.getLocalHost().getHostAddress() + ":" + DebugUtils.getWebServerPort() + "/" + project.getName() + "/";
	}

	/** The JSON tab list of the Chromium the launches started. */
	static String chromiumTabs() throws Exception {
		return get("http://" + HOST + ":" + DebugUtils.getDebugPort() + "/json");
	}

	static ILaunchManager launchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	/** Launches the resource through the shortcut as a user does, and waits until the launch is up. */
	static ILaunch launch(ILaunchShortcut shortcut, IResource resource, String mode) throws Exception {
		// Launches from before the call are remembered, so a leftover launch is not taken for the
		// new one.
		List<ILaunch> before = Arrays.asList(launchManager().getLaunches());
		ui(() -> shortcut.launch(new StructuredSelection(resource), mode));
		return waitFor(() -> {
			for (ILaunch launch : launchManager().getLaunches()) {
				// A launch counts as up once it has two processes. In any mode other than run it
				// also needs its debug target.
				if (!before.contains(launch) && launch.getProcesses().length == 2
						&& (ILaunchManager.RUN_MODE.equals(mode) || launch.getDebugTarget() != null)) {
					return launch;
				}
			}
			return null;
		});
	}

	/**
	 * Polls up to 120 times, 250 ms apart, which is about 30 seconds. Null and false mean "not
	 * yet". An exception also means "not yet", and the last one becomes the cause of the timeout.
	 */
	static <T> T waitFor(Callable<T> condition) throws Exception {
		Exception last = null;
		for (int i = 0; i < 120; i++) {
			try {
				T result = condition.call();
				if (result != null && !Boolean.FALSE.equals(result)) {
					return result;
				}
			} catch (Exception e) {
				last = e;
			}
			Thread.sleep(250);
		}
		throw new AssertionError("timed out", last);
	}

	/** Ends and removes every launch, deletes every configuration and the projects. */
	static void cleanUp(IProject... projects) throws Exception {
		DebugUtils.removePreviousLaunches(null);
		for (ILaunchConfiguration configuration : launchManager().getLaunchConfigurations()) {
			configuration.delete();
		}
		for (IProject project : projects) {
			// Null projects are skipped, so tearDown works after a test that failed before
			// creating its project.
			if (project != null) {
				project.delete(true, null);
			}
		}
	}
}
