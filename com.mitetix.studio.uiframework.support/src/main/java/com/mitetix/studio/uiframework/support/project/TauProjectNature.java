package com.mitetix.studio.uiframework.support.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * Nature class of both TAU natures (application and dashboard); it only marks the project and
 * installs no builder.
 */
public class TauProjectNature implements IProjectNature {
	private IProject project;

	/**
	 * Empty: adding or removing the nature only changes the project description.
	 */
	@Override
	public void configure() {
	}

	@Override
	public void deconfigure() {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
