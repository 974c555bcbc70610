/*
 * createAndRunWorkbench blocks the main thread in the UI event loop until the workbench closes. So
 * postStartup runs the tests on a separate thread, and their syncExec calls (see TestUtil.ui) can
 * then be served by that loop. The thread stores the JUnit Result in the volatile field and queues
 * the workbench close whether or not the run threw. That close ends createAndRunWorkbench, and
 * start then reads the field to pick the exit code.
 */
package com.mitetix.studio.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.ide.IDE;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Brings the workbench up, runs every *Test class of this bundle off the UI thread, prints each
 * failure and the line "N passed, N failed", then closes the workbench.
 */
public class TestApplication implements IApplication {

	private volatile Result result;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			@Override
			public void initialize(IWorkbenchConfigurer configurer) {
				IDE.registerAdapters();
			}

			@Override
			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.ui.resourcePerspective";
			}

			@Override
			public void postStartup() {
				new Thread(() -> {
					try {
						result = runTests();
					} finally {
						// asyncExec, because the workbench may only be closed from the display
						// thread and this code runs on the tests thread.
						display.asyncExec(() -> PlatformUI.getWorkbench().close());
					}
				}, "tests").start();
			}
		});
		// A null result means runTests threw, for example because a class failed to load. That
		// case and any failed test give exit code 1, and only a clean run gives EXIT_OK.
		return result != null && result.wasSuccessful() ? EXIT_OK : Integer.valueOf(1);
	}

	private Result runTests() {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		List<String> names = new ArrayList<>();
		// findEntries gives null when nothing matches, which is why the loop checks for null. The
		// search is recursive and covers only this bundle's own entries.
		Enumeration<URL> entries = bundle.findEntries("com/mitetix/studio/tests", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// Strips the leading slash and the .class suffix, then turns slashes into dots:
			// "/com/mitetix/studio/tests/FooTest.class" becomes
			// "com.mitetix.studio.tests.FooTest".
			names.add(path.substring(1, path.length() - ".class".length()).replace('/', '.'));
		}
		// Sorting fixes the run order to name order, independent of the order findEntries returns.
		Collections.sort(names);
		List<Class<?>> classes = new ArrayList<>();
		for (String name : names) {
			try {
				classes.add(bundle.loadClass(name));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		Result r = new JUnitCore().run(classes.toArray(new Class<?>[0]));
		for (Failure failure : r.getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader());
			System.out.println(failure.getTrace());
		}
		System.out.println((r.getRunCount() - r.getFailureCount()) + " passed, " + r.getFailureCount() + " failed");
		return r;
	}

	@Override
	public void stop() {
	}
}
