package com.mitetix.studio.common.util;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public class WebrootUtil {

	/**
	 * Folder name relative to the project root; getFolder returns a handle only, so the folder may
	 * not exist.
	 */
	public static final String WEB_CONTENT_FOLDER = "WebContent";

	/**
	 * The project's web content folder, against which '/'-rooted paths are resolved.
	 */
	public static IFolder getWebContentFolder(IProject project) {
		return project.getFolder(WEB_CONTENT_FOLDER);
	}
}
