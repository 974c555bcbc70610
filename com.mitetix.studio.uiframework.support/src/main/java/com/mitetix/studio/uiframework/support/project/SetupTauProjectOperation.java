package com.mitetix.studio.uiframework.support.project;

import com.mitetix.studio.contentmodel.util.CMUtil;
import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.project.template.TauProjectTemplate;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Turns a new, open project into a TAU project: adds the nature (dashboard when asked, else
 * application), runs the chosen template into the project root and installs the scene namespace.
 */
public class SetupTauProjectOperation {
	private IProject project;
	private TauAppData appData;
	private boolean dashboard;
	private IFile mainSceneFile;

	public SetupTauProjectOperation(IProject project, TauAppData appData, boolean dashboard) {
		this.project = project;
		this.appData = appData;
		this.dashboard = dashboard;
	}

	public void run(IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		// One slot longer than the current list: ["a", "b"] becomes ["a", "b", null], and the new
		// nature fills the last slot; existing ids are not checked for duplicates.
		String[] natures = Arrays.copyOf(description.getNatureIds(), description.getNatureIds().length + 1);
		natures[natures.length - 1] = dashboard ? Constants.DASHBOARD_NATURE_ID : Constants.APPLICATION_NATURE_ID;
		description.setNatureIds(natures);
		// Saved before the template runs, so the project keeps its nature even if the template
		// throws.
		project.setDescription(description, monitor);

		TauProjectTemplate template = appData.getProjectTemplate();
		template.execute(project, appData);
		CMUtil.installNamespace(project, Collections.singletonList(Constants.SCENE_NAMESPACE));
		// The template ran into the project root, so its main scene path resolves from the
		// project.
		mainSceneFile = project.getFile(template.getMainScenePath());
	}

	/**
	 * The template's main scene; null before run.
	 */
	public IFile getMainSceneFile() {
		return mainSceneFile;
	}
}
