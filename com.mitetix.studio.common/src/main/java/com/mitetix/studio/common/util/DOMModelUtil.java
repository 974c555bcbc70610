package com.mitetix.studio.common.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * Finds the workspace file and project of a DOM node from its structured model's base location.
 */
@SuppressWarnings("restriction")
public class DOMModelUtil {

	/**
	 * Null when the model has no location inside the workspace.
	 */
	public static IFile getFileFor(IDOMNode node) {
		String location = node.getModel().getBaseLocation();
		if (location == null) {
			return null;
		}
		IPath path = new Path(location);
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// A one-segment path names a project, and getFile needs at least two segments, so
		// "/app/index.html" is tried as a workspace path but "/app" is not.
		IFile file = path.segmentCount() > 1 ? root.getFile(path) : null;
		if (file == null || !file.exists()) {
			// Otherwise the location is read as a file system path; the result is null when it
			// lies outside the workspace.
			IFile fileForLocation = root.getFileForLocation(path);
			if (fileForLocation != null) {
				file = fileForLocation;
			}
		}
		// May be a handle of a file that does not exist, when the workspace path names none and
		// the location lookup finds nothing.
		return file;
	}

	public static IProject getProjectFor(IDOMNode node) {
		IFile file = getFileFor(node);
		return file != null ? file.getProject() : null;
	}
}
