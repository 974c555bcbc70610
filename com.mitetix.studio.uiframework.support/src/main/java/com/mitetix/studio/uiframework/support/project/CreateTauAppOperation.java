/*
 * Adds an application to an existing project. The constructor fixes the target folder from the
 * data's name when it is built, and run creates that folder and has the data's template fill it.
 * Failures come out of run as an InvocationTargetException that wraps the CoreException.
 */
package com.mitetix.studio.uiframework.support.project;

import com.mitetix.studio.common.util.FileUtil;
import com.mitetix.studio.uiframework.support.Constants;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Creates apps/&lt;app name&gt; in a dashboard project and runs the chosen template into it.
 */
public class CreateTauAppOperation {
	private IFolder appFolder;
	private TauAppData appData;

	public CreateTauAppOperation(IProject project, TauAppData appData) {
		this.appData = appData;
		// The name is read once here, so later changes to the data's name don't move the folder.
		this.appFolder = project.getFolder(Constants.APPS_FOLDER).getFolder(appData.getAppName());
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			// A false result becomes a CoreException, so it leaves through the same catch as
			// template failures.
			if (!FileUtil.createFolder(appFolder.getFullPath())) {
				throw new CoreException(new Status(IStatus.ERROR, Constants.TAU_SUPPORT_PLUGIN_ID,
						"Can't create folder: " + appFolder.getFullPath()));
			}
			// The template gets the new folder and the same data the wizard filled in.
			appData.getProjectTemplate().execute(appFolder, appData);
		} catch (CoreException e) {
			throw new InvocationTargetException(e, e.getMessage());
		}
	}

	public IFolder getAppFolder() {
		return appFolder;
	}
}
