/*
 * Opens ZipFileExportWizard for the project of the first selected resource when it runs as a popup
 * action. selectionChanged only stores the selection and never changes enablement. run does
 * nothing on an empty selection, a non-resource first element or an inaccessible project. Unlike
 * the publish action, it does not check that the project is a Tau project.
 */
package com.mitetix.studio.uiframework.support.actions;

import com.mitetix.studio.uiframework.support.export.ZipFileExportWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ZipFileExportAction implements IObjectActionDelegate {
    private Object[] targets;
    private Shell shell;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // The shell from the active part becomes the parent of the wizard dialog that run opens.
        shell = targetPart.getSite().getShell();
    }

    public void run(IAction action) {
        if (targets == null || targets.length == 0) {
            return;
        }

        // Elements after the first are ignored.
        if (targets[0] instanceof IResource) {
            IProject project = ((IResource) targets[0]).getProject();
            if (!project.isAccessible()) {
                return;
            }
            ZipFileExportWizard wizard = new ZipFileExportWizard(project);
            WizardDialog dialog = new WizardDialog(shell, wizard);
            dialog.open();
        }

    }

    public void selectionChanged(IAction action, ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sSelection = (IStructuredSelection) selection;
            targets = sSelection.toArray();
        } else {
            targets = null;
        }
    }

}
