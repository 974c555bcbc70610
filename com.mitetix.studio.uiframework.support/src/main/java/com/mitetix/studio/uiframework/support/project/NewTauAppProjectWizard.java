/*
 * A new-project wizard that takes a project name from a creation page and a template from the
 * choose-type page, both sharing one TauAppData seeded with the registry's default template.
 * performFinish builds a project description at the default location and runs doFinish in a
 * forked, non-cancelable container operation. doFinish creates the project through an undoable
 * CreateProjectOperation, populates it with SetupTauProjectOperation and opens the main scene file
 * when one exists. A failed setup undoes the project creation. After a successful run, the project
 * is added to the chosen working sets, the perspective is updated from the stored config element
 * and the project is revealed.
 */
package com.mitetix.studio.uiframework.support.project;

import com.mitetix.studio.common.util.ResourceUtil;
import com.mitetix.studio.common.util.StringUtil;
import com.mitetix.studio.uiframework.support.plugin.Activator;
import com.mitetix.studio.uiframework.support.plugin.TauProjectTemplateRegistry;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.ide.undo.CreateProjectOperation;
import org.eclipse.ui.ide.undo.WorkspaceUndoUtil;
import org.eclipse.ui.internal.wizards.newresource.ResourceMessages;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public class NewTauAppProjectWizard extends BasicNewResourceWizard implements INewWizard, IExecutableExtension {

	private NewTauAppProjectCreationPage mainPage;
	private NewTauAppChooseTypePage chooseTypePage;
	private IProject newProject;
	private IProjectDescription projectDescription;
	/**
	 * Set by setInitializationData and used by performFinish to switch to the result perspective.
	 */
	private IConfigurationElement fConfigElement;
	private TauAppData appData;
	/**
	 * Kept in a field so doFinish can undo the project creation when setup fails.
	 */
	private CreateProjectOperation createProjectOperation;
	/**
	 * Set by setupProject from the setup operation and opened afterwards when it exists.
	 */
	private IFile mainSceneFile;

	public NewTauAppProjectWizard() {
		setWindowTitle("New Mobello Application Project");
		this.appData = new TauAppData();
		// Seeds appData with the registry's default template when the wizard is constructed,
		// before any page is built.
		appData.setProjectTemplate(TauProjectTemplateRegistry.instance().getDefaultTemplate());
	}

	@Override
	protected void initializeDefaultPageImageDescriptor() {
		setDefaultPageImageDescriptor(Activator.getImageDescriptor("wizban/new_application_project_wizard.png"));
	}

	@Override
	public void addPages() {
		mainPage = new NewTauAppProjectCreationPage(getSelection(), appData);
		addPage(mainPage);
		chooseTypePage = new NewTauAppChooseTypePage(appData);
		addPage(chooseTypePage);
	}

	@Override
	public boolean performFinish() {
		newProject = mainPage.getProjectHandle();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		projectDescription = workspace.newProjectDescription(newProject.getName());
		// A null location URI puts the project at the default location in the workspace.
		projectDescription.setLocationURI(null);

		// run the new project creation operation
		IRunnableWithProgress op = new IRunnableWithProgress() {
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
			// Forked so the work runs off the UI thread; the false argument makes it
			// non-cancelable.
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			// An interrupted run reports failure, so the wizard stays open.
			return false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Activator.logError(e);
			// The target exception carries the real cause, so its message is what the error dialog
			// shows.
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
			return false;
		}

		// Reached only after a successful run, so newProject exists when it is added to the
		// working sets and revealed.
		IWorkingSet[] workingSets = mainPage.getSelectedWorkingSets();
		getWorkbench().getWorkingSetManager().addToWorkingSets(newProject, workingSets);

		BasicNewProjectResourceWizard.updatePerspective(fConfigElement);
		selectAndReveal(newProject);

		return true;
	}

	/**
	 * Creates the project, sets it up from the selected template and opens its main scene. The created project is
	 * removed again if the setup fails.
	 */
	private void doFinish(IProgressMonitor monitor) throws InterruptedException, InvocationTargetException {

		// Three units are declared; one is ticked after creation and one after setup, and the
		// caller's finally block ends the task.
		monitor.beginTask("Creating project...", 3);

		try {
			createNewProject(monitor);
		} catch (ExecutionException e) {
			// Wrapped because run may only throw InvocationTargetException or
			// InterruptedException.
			throw new InvocationTargetException(e);
		}

		monitor.worked(1);

		try {
			setupProject(monitor);
		} catch (Throwable e) {
			try {
				// An undo failure is only logged; the setup failure is still the one that is
				// rethrown.
				this.createProjectOperation.undo(monitor, WorkspaceUndoUtil.getUIInfoAdapter(getShell()));
			} catch (ExecutionException e1) {
				Activator.logError(e1);
			}
			// Both checked types are rethrown unchanged so performFinish tells an interrupt apart
			// from an error; anything else is wrapped.
			if (e instanceof InvocationTargetException) {
				throw (InvocationTargetException) e;
			} else if (e instanceof InterruptedException) {
				throw (InterruptedException) e;
			}
			throw new InvocationTargetException(e);
		}

		monitor.worked(1);

		if (mainSceneFile != null && mainSceneFile.exists()) {
			ResourceUtil.openEditor(getShell(), mainSceneFile);
		}
	}

	/**
	 * Creates the new project resource.
	 * 
	 * @param monitor
	 *            the progress monitor to show visual progress with
	 * @exception ExecutionException
	 *                if the operation fails
	 */
	private void createNewProject(IProgressMonitor monitor) throws ExecutionException {
		// Wraps the description in an undoable operation labelled with the standard new-project
		// title; it is kept in the field for a possible undo.
		this.createProjectOperation = new CreateProjectOperation(projectDescription,
				ResourceMessages.NewProject_windowTitle);
		this.createProjectOperation.execute(monitor, WorkspaceUndoUtil.getUIInfoAdapter(getShell()));

	}

	private void setupProject(IProgressMonitor monitor) throws InterruptedException, InvocationTargetException,
			CoreException {
		String projectName = newProject.getName();
		// The app name is derived from the project name through StringUtil and stored in appData
		// before the setup operation reads it.
		appData.setAppName(StringUtil.convertIllegalIdCharToUnderline(projectName));
		SetupTauProjectOperation op = new SetupTauProjectOperation(newProject, appData, false);
		op.run(monitor);
		mainSceneFile = op.getMainSceneFile();
	}

	/**
	 * Stores the configuration element for the wizard. The config element will be used in
	 * <code>performFinish</code> to set the result perspective.
	 */
	@Override
	public void setInitializationData(IConfigurationElement cfig, String propertyName, Object data) {
		fConfigElement = cfig;
	}

}
