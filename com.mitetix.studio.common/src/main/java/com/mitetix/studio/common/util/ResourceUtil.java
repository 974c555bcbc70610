package com.mitetix.studio.common.util;

import com.mitetix.studio.common.plugin.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class ResourceUtil {
	
	/**
	 * Must run on the UI thread with an active workbench window and page.
	 */
	public static void openResource(String resourcePath, final IFile referredFile) {		
		
		IProject project = referredFile.getProject();
		
		IFile file;
		
		// A path starting with '/' is resolved against the project's web content folder; an empty
		// resourcePath throws here.
		if(resourcePath.charAt(0) == '/') {
			IFolder webContentFolder = WebrootUtil.getWebContentFolder(project);
			file = webContentFolder.getFile(new Path(resourcePath));				
		} else {
			String projectPath = project.getLocation().toString();
			// Other paths are relative to the referring file, so they are made absolute first and
			// then relative to the project location.
			String absPath = PathUtil.convertToAbsoluteLocation(resourcePath, referredFile);
			String relPath = PathUtil.convertToRelativePath(absPath, projectPath);
			file = project.getFile(new Path(relPath));
		}	
		
		// A path that does not name an existing file is ignored silently; no editor is opened and
		// nothing is reported.
		if (file.exists() == false)
			return;
		
		IWorkbench workbench = PlatformUI.getWorkbench();
		IEditorRegistry registry = workbench.getEditorRegistry();
		// The editor is chosen by the file name in resourcePath, not by the resolved file; a name
		// with no default editor gets the one the IDE picks for the file.
		IEditorDescriptor descripter = registry.getDefaultEditor(resourcePath);

		try {
			if (descripter == null)
				descripter = IDE.getEditorDescriptor(file, true, false);
			workbench.getActiveWorkbenchWindow().getActivePage().openEditor(new FileEditorInput(file), descripter.getId());		
		} catch (PartInitException e1) {
			Activator.logError(e1);
		}
	}
	
	/**
	 * Retrieves the workspace file associated with the specified string
	 * representation of a path.
	 * 
	 * @param path
	 *            the string representation of the path to a file (must be
	 *            absolute in terms of the workspace)
	 * @return the workspace file corresponding to the specified path, or
	 *         <code>null</code> if there is a problem
	 */
	public static IFile getFile(String path) {
		try {
			// Invalid path strings make Path or getFile throw; that is turned into a null return.
			return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path));
		} catch (RuntimeException e) {
			return null;
		}
	}	

	
	/**
	 * A null file does nothing; a null shell falls back to the workbench shell.
	 */
	public static void openEditor(Shell shell, final IFile file) {
		if (file != null) {
			if(shell == null) 
				shell = WorkbenchUtil.getShell();

			// The editor is opened later on the UI thread, so this method returns before it opens
			// and may be called from any thread.
			shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					try {
						IWorkbenchPage page = PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getActivePage();
						IDE.openEditor(page, file, true);
					} catch (PartInitException e) {
						Activator.log(IStatus.INFO, e.getMessage(), e);
					}
				}
			});
		}
	}	
}
