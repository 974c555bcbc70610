package com.mitetix.studio.common.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class PathUtil {

	/**
	 * A path relative to the referring file's folder, made absolute in the file system.
	 */
	public static String convertToAbsoluteLocation(String path, IFile referringFile) {
		// The file's own name is dropped, so "img/a.png" referred from /w/p/page.html gives
		// /w/p/img/a.png.
		IPath folder = referringFile.getLocation().removeLastSegments(1);
		// Path.append resolves "." and ".." segments.
		return folder.append(path).toString();
	}

	/**
	 * An absolute path made relative to a base folder.
	 */
	public static String convertToRelativePath(String absolutePath, String basePath) {
		// E.g. "/w/p/img/a.png" against base "/w/p" gives "img/a.png".
		return new Path(absolutePath).makeRelativeTo(new Path(basePath)).toString();
	}
}
