/*
 * A wizard page for adding an application to a dashboard project, meaning one whose description
 * carries the dashboard nature. The user picks the project from a read-only combo and fills in
 * application info through an AppInfoBlock. Dashboard names are gathered once from the accessible
 * workspace projects when the page is constructed. The combo is preselected when the workbench
 * selection resolves to a dashboard project. Whenever the combo changes, the folder names under
 * that project's apps folder are handed to the info block as existing app names. Any edit in
 * either widget reruns validate. The wizard reads the chosen project through getContainerProject.
 */
package com.mitetix.studio.uiframework.support.project;

import com.google.common.collect.Iterables;
import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.plugin.Activator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ide.IDE;

public class NewTauAppCreationWizardPage extends WizardPage {
	private IStructuredSelection selection;
	/**
	 * Filled in the constructor; the combo items come from this list in the same order, so indexOf
	 * on it gives the combo index.
	 */
	private List<String> dashboardProjectNames;

	private TauAppData data;
	private AppInfoBlock appInfoBlock;
	private Combo containerProject;

	/**
	 * One listener instance, registered on both the combo and the info block, that routes every
	 * edit to onModifyText.
	 */
	private ModifyListener modifyListener = new ModifyListener() {
		@Override
		public void modifyText(final ModifyEvent e) {
			onModifyText(e);
		}
	};
	/**
	 * The chosen project's name, set by preselection or by a combo edit; getContainerProject
	 * resolves it to a handle.
	 */
	private String projectName;

	protected NewTauAppCreationWizardPage(TauAppData data, IStructuredSelection selection) {
		super("NewTauAppCreationWizardPage");
		setTitle("Mobello Application");
		setDescription("Create a new Mobello Application.");
		// The page stays incomplete until a modify event passes validate.
		setPageComplete(false);
		this.data = data;
		this.selection = selection;
		// Runs before createControl because createContainerProjectField builds the combo items
		// from these names.
		initDashboarProjectNames();
	}

	protected void onModifyText(ModifyEvent e) {
		// Only combo changes refresh the existing app names; edits inside the info block just
		// revalidate.
		if (e.widget == containerProject) {
			projectName = containerProject.getText();
			appInfoBlock.setExistsAppNames(findExistingAppNames(projectName));
		}
		boolean valid = validate();
		setPageComplete(valid);
	}

	private boolean validate() {
		// Clears the previous message first, so a now-valid page shows no stale error.
		setErrorMessage(null);
		
		// The project check comes first, so while no project is chosen the block's own errors are
		// not shown.
		if(containerProject.getSelectionIndex() == -1) {
			
			setErrorMessage("Select a container dashboard project.");
			return false;
		}
		
		String validationError = appInfoBlock.getValidationError();
		if (validationError != null) {
			setErrorMessage(validationError);
			return false;
		}	
		return true;
	}

	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite top = new Composite(parent, SWT.NULL);
		top.setLayout(new GridLayout(2, false));
		top.setLayoutData(new GridData(GridData.FILL_BOTH));
		setControl(top);
		
		createContainerProjectField(top);
		
		// Built after the combo so it sits below it; the horizontal span of 2 makes it fill both
		// grid columns.
		appInfoBlock = new AppInfoBlock(top, data, true);
		appInfoBlock.setText("Application Info");
		appInfoBlock.setModifyListener(modifyListener);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.horizontalSpan = 2;
		appInfoBlock.setLayoutData(layoutData);

		// Preselection fires no modify event through the page's listener, so the existing app
		// names for a preselected project are loaded here instead.
		if (containerProject.getSelectionIndex() != -1) {
			String projectName = containerProject.getText();
			appInfoBlock.setExistsAppNames(findExistingAppNames(projectName));
		}

		Dialog.applyDialogFont(top);
	}

	void createContainerProjectField(Composite top){
		Label label = new Label(top, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText("Dashboard Project: ");
		
		containerProject = new Combo(top, SWT.READ_ONLY);
		containerProject.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		String[] projectNames = dashboardProjectNames.toArray(new String[dashboardProjectNames.size()]);
		containerProject.setItems(projectNames);

		// preselect the dashboard project of the current workbench selection
		List<IResource> list = IDE.computeSelectedResources(selection);
		// Takes the last selected resource, or null when the selection holds no resources.
		IResource resource = Iterables.getLast(list, null);
		if (resource != null) {
			IProject selectedProject = resource.getProject();
			if (isDashboardProject(selectedProject)) {
				projectName = selectedProject.getName();
				// The index comes from the same list that filled the combo, so it selects the
				// matching item.
				int index = dashboardProjectNames.indexOf(projectName);
				containerProject.select(index);
			}
		}
		
		// Added only after the preselection, so selecting an item above cannot reach onModifyText
		// before appInfoBlock exists.
		containerProject.addModifyListener(modifyListener);
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Each time the page is shown, focus moves to the app name field.
			appInfoBlock.getAppName().setFocus();
		}
	}

	private void initDashboarProjectNames() {
		List<String> projectNames = new ArrayList<String>();
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject project : projects) {
			// Closed or missing projects are skipped before their description is read.
			if (!project.isAccessible()) continue;
			if (isDashboardProject(project)) {
				projectNames.add(project.getName());
			}
		}
		this.dashboardProjectNames = projectNames;
	}

	private boolean isDashboardProject(IProject project) {
		try {
			IProjectDescription description = project.getDescription();
			return Arrays.asList(description.getNatureIds()).contains(Constants.DASHBOARD_NATURE_ID);
		} catch (CoreException e) {
			// A project whose description cannot be read is logged and treated as not a dashboard
			// project.
			Activator.logError(e);
		}
		return false;
	}

	/**
	 * Collects only the direct child folders of the project's apps folder; plain files are
	 * ignored. For example, apps holding a folder "home" and a file "notes.txt" gives ["home"]. A
	 * missing folder or a failed read gives an empty list.
	 */
	private List<String> findExistingAppNames(String projectName) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		IFolder folder = project.getFolder(Constants.APPS_FOLDER);
		if (!folder.exists()) return Collections.emptyList();

		try {
			List<String> result = new ArrayList<String>();
			IResource[] members = folder.members();
			for (IResource member : members) {
				if (member.getType() == IResource.FOLDER) {
					result.add(member.getName());
				}
			}
			return result;
		} catch (CoreException e) {
			Activator.logError(e);
		}
		return Collections.emptyList();
	}

	public IProject getContainerProject() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	}
}
