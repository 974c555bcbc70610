/*
 * Copies a tree of entries from an OSGi bundle into a workspace container, creating workspace
 * folders and their missing parents along the way. copyFolderFromPlugin walks the bundle entries
 * recursively and makes each entry path relative to the source folder. It calls createFolder for
 * folder entries and for the parents of files, then creates or replaces each file.
 */
package com.mitetix.studio.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class FileUtil {

	/**
	 * Copies the bundle folder's tree into the target; an existing file is replaced only when
	 * overwrite is set. A folder missing from the bundle copies nothing.
	 */
	public static void copyFolderFromPlugin(String folder, IContainer target, Bundle bundle, boolean overwrite)
			throws CoreException {
		IPath root = new Path(folder).makeAbsolute();
		Enumeration<URL> entries = bundle.findEntries(root.toString(), "*", true);
		if (entries == null) {
			return;
		}
		while (entries.hasMoreElements()) {
			URL url = entries.nextElement();
			// For folder "templates" and entry "/templates/css/a.css", the relative path is
			// "css/a.css".
			IPath relative = new Path(url.getPath()).makeRelativeTo(root);
			if (url.getPath().endsWith("/")) {
				createFolder(target.getFolder(relative).getFullPath());
				continue;
			}
			IFile file = target.getFile(relative);
			if (file.exists() && !overwrite) {
				continue;
			}
			// When the parent is the target itself, such as a project, it is not a folder and is
			// not created here.
			if (file.getParent().getType() == IResource.FOLDER) {
				createFolder(file.getParent().getFullPath());
			}
			try (InputStream in = url.openStream()) {
				if (file.exists()) {
					file.setContents(in, true, false, null);
				} else {
					file.create(in, true, null);
				}
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, bundle.getSymbolicName(), e.getMessage(), e));
			}
		}
	}

	/**
	 * Creates the workspace folder at the full path with its missing parents; true when it exists
	 * afterwards.
	 */
	public static boolean createFolder(IPath fullPath) throws CoreException {
		IFolder folder = ResourcesPlugin.getWorkspace().getRoot().getFolder(fullPath);
		if (!folder.exists()) {
			IContainer parent = folder.getParent();
			// The recursion climbs until it meets an existing folder or a parent that is not a
			// folder, such as the project. The folders are then created from the top down.
			if (parent.getType() == IResource.FOLDER && !parent.exists()) {
				createFolder(parent.getFullPath());
			}
			folder.create(true, true, null);
		}
		return folder.exists();
	}
}
