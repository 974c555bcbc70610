/*
 * A wizard that adds an application to an existing dashboard project. The creation page picks the
 * project and app info, and the choose-type page picks a template; both write into one TauAppData.
 * performFinish runs CreateTauAppOperation in a forked, non-cancelable container operation. It
 * keeps that operation in a field so the created app folder can be revealed in the active
 * workbench window afterwards. A failure shows an error dialog with the underlying message and
 * keeps the wizard open.
 */
package com.mitetix.studio.uiframework.support.project;

import com.mitetix.studio.uiframework.support.plugin.Activator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public class NewTauAppWizard extends Wizard implements INewWizard {

	private NewTauAppCreationWizardPage newTauAppCreationWizardPage;
	private NewTauAppChooseTypePage newTauAppChooseTypePage;
	private TauAppData data;
	private IStructuredSelection selection;
	private IWorkbench workbench;
	private CreateTauAppOperation op;

	public NewTauAppWizard() {
		setWindowTitle("New Mobello Application");
		setDefaultPageImageDescriptor(Activator.getImageDescriptor("wizban/new_application_wizard.png"));
		this.data = new TauAppData();
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Called by the workbench before addPages; the selection is passed on to the creation page
		// for project preselection.
		this.workbench = workbench;
		this.selection = selection;
	}

	@Override
	public void addPages() {
		newTauAppCreationWizardPage = new NewTauAppCreationWizardPage(data, selection);
		addPage(newTauAppCreationWizardPage);
		
		newTauAppChooseTypePage = new NewTauAppChooseTypePage(data);
		addPage(newTauAppChooseTypePage);
	}

	@Override
	public boolean performFinish() {

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					doFinish(monitor);
				} finally {
					monitor.done();
				}
			}
		};

		try {
			getContainer().run(true, false, runnable);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Error", e.getTargetException().getLocalizedMessage());
			return false;
		} catch (InterruptedException e) {
			return false;
		}

		// op was set by doFinish, and this line is reached only when the run completed without an
		// exception.
		BasicNewResourceWizard.selectAndReveal(op.getAppFolder(), workbench.getActiveWorkbenchWindow());
		return true;
	}

	private void doFinish(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Creating application..", 1);
		IProject project = newTauAppCreationWizardPage.getContainerProject();
		// Kept in the op field so performFinish can ask it for the app folder after the run.
		op = new CreateTauAppOperation(project, data);
		op.run(monitor);
		monitor.worked(1);
	}

}
