/*
 * Starts the publish wizard for a Tau project and works both as a popup action on resources and as
 * a workbench window action. selectionChanged stores the latest structured selection in targets
 * and enables the action through checkEnablement. run repeats that check, then opens
 * PublishWebappWizard in a WizardDialog for the project of the first selected element. The
 * dialog's parent is the shell recorded by init or by setActivePart, whichever ran last.
 */
package com.mitetix.studio.uiframework.support.actions;

import com.mitetix.studio.uiframework.support.export.PublishWebappWizard;
import com.mitetix.studio.uiframework.support.util.TauProjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class PublishWebappAction implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {
    /**
     * The selected resources can be one of following kind: - tau project node in project explorer. - dashboard
     * application node which has the same name with parent project in project explorer.
     * 
     * Current check the first one
     */
    private Object[] targets;
    /**
     * Set by init when used as a window action and by setActivePart when used as a popup action;
     * if neither has run, WizardDialog receives null.
     */
    private Shell shell;

    public PublishWebappAction() {

    }

    public void run(IAction action) {
        // The check runs again here because the project may have been closed or changed since
        // selectionChanged last set the enabled state.
        if (!checkEnablement()) {
            return;
        }
        // Only the first selected element counts; with three projects selected, only the first
        // one's project is published.
        IProject project = ((IResource) targets[0]).getProject();
        PublishWebappWizard wizard = new PublishWebappWizard(project);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.open();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sSelection = (IStructuredSelection) selection;
            targets = sSelection.toArray();
        } else {
            targets = null;
        }
        action.setEnabled(checkEnablement());
    }

    /**
     * True only when the first element is a resource whose project is accessible and is a Tau
     * project. A closed project, an empty selection, or a non-resource first element gives false,
     * even when later elements would qualify.
     */
    private boolean checkEnablement() {
        if (targets == null || targets.length == 0) {
            return false;
        }
        if (targets[0] instanceof IResource) {
            IProject project = ((IResource) targets[0]).getProject();
            if (!project.isAccessible()) {
                return false;
            }
            if (TauProjectUtil.isTauProject(project)) {
                return true;
            }
        }
        return false;
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // A null part leaves the previously recorded shell in place.
        if (targetPart != null) {

            shell = targetPart.getSite().getShell();
        }

    }

    public void init(IWorkbenchWindow window) {
        shell = window.getShell();
    }

    public void dispose() {
        // unimplemented
    }

}
