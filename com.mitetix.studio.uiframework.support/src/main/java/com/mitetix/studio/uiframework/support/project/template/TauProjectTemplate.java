/*
 * Contract for a pickable project template: label, image and description for display, execute to
 * generate files into a container from app data, and the main scene path.
 */
package com.mitetix.studio.uiframework.support.project.template;

import com.mitetix.studio.uiframework.support.project.TauAppData;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Image;

public interface TauProjectTemplate {
	public String getLabel();

	public Image getImage();

	public String getDescription();

	public void execute(IContainer rootLocation, TauAppData appData)
			throws CoreException;

	public IPath getMainScenePath();
}
