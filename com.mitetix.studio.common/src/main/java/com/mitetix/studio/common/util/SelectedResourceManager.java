/*
 * Finds the resource the user is working on, running the lookup inside WorkbenchUtil.syncExec and
 * reading the answer after it returns. It takes the first element of a non-empty structured
 * selection, adapted to IResource. If that gives nothing, it uses the resource of the active
 * editor's input.
 */
package com.mitetix.studio.common.util;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Tells the resource of the current workbench selection, or of the active editor's input.
 */
public class SelectedResourceManager {

	private static SelectedResourceManager instance = new SelectedResourceManager();

	public static SelectedResourceManager getDefault() {
		return instance;
	}

	public IResource getSelectedResource() {
		// A one-slot array lets the anonymous Runnable hand its result back, because it cannot
		// assign a local variable.
		IResource[] result = new IResource[1];
		WorkbenchUtil.syncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow window = WorkbenchUtil.getActiveWorkbenchWindow();
				ISelection selection = window.getSelectionService().getSelection();
				if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
					Object element = ((IStructuredSelection) selection).getFirstElement();
					if (element instanceof IAdaptable) {
						result[0] = ((IAdaptable) element).getAdapter(IResource.class);
					}
				}
				// This branch is also reached when the selected element has no IResource adapter.
				if (result[0] == null) {
					IEditorPart editor = window.getActivePage().getActiveEditor();
					if (editor != null) {
						result[0] = org.eclipse.ui.ide.ResourceUtil.getResource(editor.getEditorInput());
					}
				}
			}
		});
		return result[0];
	}
}
