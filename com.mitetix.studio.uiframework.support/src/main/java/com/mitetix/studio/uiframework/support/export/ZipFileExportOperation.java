/*
 * Builds a zip archive of an application project: earlier compiled scene output is removed, scenes
 * are compiled afresh into a per-project folder under the plugin state location, and the project
 * directory and that folder are archived together into the given zip path. Projects of any other
 * type are skipped and nothing is written.
 */
package com.mitetix.studio.uiframework.support.export;

import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;
import com.mitetix.studio.common.util.ExceptionUtil;
import com.mitetix.studio.common.util.JarUtilities;
import com.mitetix.studio.uiframework.support.plugin.Activator;
import com.mitetix.studio.uiframework.support.util.CompileSceneOperation;
import com.mitetix.studio.uiframework.support.util.TauProjectUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class ZipFileExportOperation implements Runnable {

	private static final String WORKING_DIR = "workingDir";
	private IProject project;
	private String zipFilePath;
	private IPath compiledSceneOutPath;

	public ZipFileExportOperation(IProject project, String zipFilePath) {
		this.project = project;
		this.zipFilePath = zipFilePath;
		// Fixed at construction as state location/workingDir/project name/compiled-scene, giving
		// each project its own output folder.
		this.compiledSceneOutPath = getWorkingDirPath().append("compiled-scene");
	}

	private IPath getWorkingDirPath() {
		return Activator.getDefault().getStateLocation().append(WORKING_DIR).append(this.project.getName());
	}

	@Override
	public void run() {
		TauProjectUtil.ProjectType projectType = TauProjectUtil.getProjectType(this.project);
		if (projectType == TauProjectUtil.ProjectType.APPLICATION) {

			File file = this.compiledSceneOutPath.toFile();
			if (file.exists() && file.isDirectory()) {
				// Earlier compiled output is removed, so scenes deleted since then are not archived.
				try {
					Files.deleteRecursively(file);
				} catch (IOException e) {
					// Checked exceptions are rethrown unchecked because Runnable.run cannot
					// declare them; the CoreException below is handled the same way.
					throw ExceptionUtil.wrap(e);
				}
			}

			CompileSceneOperation op = new CompileSceneOperation(this.project, compiledSceneOutPath);
			op.run();

			try {
				List<String> sourcePaths = ImmutableList.of(this.project.getLocation().toString(), this.compiledSceneOutPath.toString());
				// The third argument is a regular expression matching names that begin with a dot.
				JarUtilities.archiveToZipFile(sourcePaths, this.zipFilePath, "^\\..*");
			} catch (CoreException e) {
				throw ExceptionUtil.wrap(e);
			}
		}
	}
}
