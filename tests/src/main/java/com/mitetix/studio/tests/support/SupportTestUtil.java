package com.mitetix.studio.tests.support;

import com.mitetix.studio.tests.TestUtil;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/** Shared steps of the support tests: projects with a nature, files, and a wizard dialog driven by code. */
class SupportTestUtil extends TestUtil {

	static void closeEditors() {
		ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
	}

	/**
	 * readAndDispatch returns false once the queue is empty. Call only on the UI thread.
	 */
	static void flushEvents() {
		while (Display.getDefault().readAndDispatch()) {
		}
	}

	/** A non-blocking wizard dialog whose Finish can be pressed from a test (on the UI thread). */
	static class Dialog extends WizardDialog {
		Dialog(IWizard wizard) {
			super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			// Non-blocking, so open() returns and the test can drive the pages.
			setBlockOnOpen(false);
			open();
		}

		Shell shell() {
			return getShell();
		}

		boolean finish() {
			finishPressed();
			// A successful Finish closes the dialog, leaving no shell; true therefore means Finish
			// succeeded.
			return getShell() == null;
		}
	}
}
