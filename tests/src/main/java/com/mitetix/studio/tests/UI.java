package com.mitetix.studio.tests;

import org.eclipse.swt.widgets.Display;

/**
 * Runs test code on the UI thread. The workbench logs what a syncExec runnable throws instead of
 * handing it back, so a failed assertion is caught here and rethrown on the test thread.
 */
public class UI {

	public static void run(Runnable runnable) {
		Throwable[] failure = new Throwable[1];
		Display.getDefault().syncExec(() -> {
			try {
				runnable.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		} else if (failure[0] != null) {
			throw new IllegalStateException(failure[0]);
		}
	}
}
