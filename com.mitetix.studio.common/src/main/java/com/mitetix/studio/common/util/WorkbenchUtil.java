/*
 * Static helpers for reaching the SWT display, shells, the active workbench window, page and
 * editor, and for running work on the UI thread. UI work from any thread goes through getDisplay
 * with asyncExec or syncExec. The syncExec-based helpers pass results and exceptions back through
 * one-element arrays that the runnable writes and the caller reads after syncExec returns. The
 * page and editor lookups chain through getActiveWorkbenchWindow, which falls back to the first
 * open window when none is active.
 */
package com.mitetix.studio.common.util;

import com.mitetix.studio.common.plugin.Activator;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.IProgressService;

public class WorkbenchUtil {

	private WorkbenchUtil() {
	}

	public static Display getDisplay() {
		// getCurrent gives the display of the calling thread only. Other threads fall through to
		// the default display.
		Display display = Display.getCurrent();
		// may be null if outside the UI thread
		if (display == null) {
			display = Display.getDefault();
		}

		if (display == null) {
			display = new Display();
		}

		return display;
	}

	/**
	 * Unlike getDisplay, this always asks the workbench, so the workbench must already be running.
	 */
	public static Display getStandardDisplay() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	public static void asyncExec(Runnable runnable) {
		getDisplay().asyncExec(runnable);
	}

	public static void syncExec(Runnable runnable) {
		getDisplay().syncExec(runnable);
	}

	public static void runWithProgress(final boolean fork, final boolean cancelable,
			final IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
		// One-element arrays let the anonymous runnable, which can capture only final locals,
		// record an exception that this thread rethrows after syncExec returns.
		final InvocationTargetException[] saved = new InvocationTargetException[1];
		saved[0] = null;
		final InterruptedException[] interrupted = new InterruptedException[1];
		interrupted[0] = null;
		syncExec(new Runnable() {
			public void run() {
				try {
					PlatformUI.getWorkbench().getProgressService().run(fork, cancelable, runnable);
				} catch (InvocationTargetException ite) {
					saved[0] = ite;
				} catch (InterruptedException ie) {
					interrupted[0] = ie;
				}
			}
		});

		// The progress service throws at most one of the two exceptions, so at most one slot is
		// set and checking order does not change behaviour.
		if (saved[0] != null) {
			throw saved[0];
		}

		if (interrupted[0] != null) {
			throw interrupted[0];
		}
	}

	public static Shell getShell() {
		final Shell[] shell = new Shell[1];
		// Off the UI thread, the lookup runs synchronously on the default display's thread so that
		// widget calls happen there. The caller blocks until it finishes.
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					shell[0] = getShell(null);
				}
			});
		} else {
			shell[0] = getShell(null);
		}
		return shell[0];
	}

	/**
	 * Tries these in order: the site's shell if it is not disposed, the active window's shell,
	 * then a new Shell on the default display. It returns null only when that display is disposed.
	 */
	public static Shell getShell(IWorkbenchSite site) {
		if (site != null) {
			Shell shell = site.getShell();
			if (!shell.isDisposed()) {
				return shell;
			}
		}

		// if unable to find a site's shell,
		// try returning the active shell if one exists

		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null) {
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			if (window != null) {
				return window.getShell();
			}
		}

		// if unable to find an active shell,
		// create a new shell on the default display

		Display display = Display.getDefault();
		if (display.isDisposed()) {
			return null;
		}

		return new Shell(display);

	}

	/**
	 * Returns the current active page.
	 */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window.getActivePage();
	}

	/**
	 * Returns the workbench active workbench window.
	 * 
	 * @return the workbench active workbench window
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		IWorkbench workBench = PlatformUI.getWorkbench();
		if (workBench == null) {
			return null;
		}
		IWorkbenchWindow window = workBench.getActiveWorkbenchWindow();
		// With no active window, for example when another application has focus, the first window
		// from getWorkbenchWindows is used.
		if (window == null) {
			IWorkbenchWindow[] windows = workBench.getWorkbenchWindows();
			window = windows[0];
		}
		return window;
	}

	/**
	 * Opens the view with the specified id asynchronously and makes it
	 * visible without activating it.
	 * 
	 * @param viewId
	 *            view id to open
	 */
	public static void openView(final String viewId) {
		asyncExec(new Runnable() {
			public void run() {
				try {
					IWorkbenchPage page = getActivePage();
					// VIEW_VISIBLE shows the view without giving it focus. Because this runs
					// asynchronously, the caller returns before the view exists, and a
					// PartInitException is logged rather than passed to the caller.
					page.showView(viewId, null, IWorkbenchPage.VIEW_VISIBLE);
				} catch (PartInitException e) {
					Activator.logError(e);
				}
			}
		});
	}

	public static ResourceManager getResourceManager() {
		// The manager belongs to the display chosen by getDisplay, so resources allocated through
		// it live on that display.
		return JFaceResources.getResources(getDisplay());
	}

	public static Image getWorkbenchSharedImage(String symbolicName) {
		return PlatformUI.getWorkbench().getSharedImages().getImage(symbolicName);
	}

	public static ImageDescriptor getWorkbenchSharedImageDescriptor(String symbolicName) {
		return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(symbolicName);
	}

	public static IProgressService getProgressService() {
		return PlatformUI.getWorkbench().getProgressService();
	}

	public static void dispose(Resource resource) {
		// A null resource is ignored, so callers may dispose fields that were never created.
		if (resource != null) {
			resource.dispose();
		}
	}

	public static IEditorPart getActiveEditor() {
		IWorkbenchPage page = getActivePage();
		// A null page yields null instead of an exception.
		return page != null ? page.getActiveEditor() : null;
	}

	/**
	 * Gets the resources in the given selection.
	 * 
	 * @return the list of selected resources
	 */
	public static List<IResource> getSelectedResouce(IStructuredSelection selection) {
		return IDE.computeSelectedResources(selection);
	}

	/**
	 * Get the editor's file input
	 * 
	 * @return IFile
	 */
	public static IFile getActiveEditorFileInput() {
		IEditorPart editorPart = getActiveEditor();
		if (editorPart == null)
			return null;

		// Returns null when the editor input cannot be adapted to a workspace file.
		return org.eclipse.ui.ide.ResourceUtil.getFile(editorPart.getEditorInput());
	}

	public static boolean saveAllEditor(final boolean confirm) {
		final boolean[] successed = new boolean[1];
		syncExec(new Runnable() {
			public void run() {
				// Must run on the UI thread. The value is true when every editor saved, and false
				// if the user cancels when confirm is true.
				successed[0] = PlatformUI.getWorkbench().saveAllEditors(confirm);
			}
		});
		return successed[0];
	}

	public static IResource getSelectedResource() {
		// Delegates to the shared SelectedResourceManager instance from getDefault.
		return SelectedResourceManager.getDefault().getSelectedResource();
	}

}
