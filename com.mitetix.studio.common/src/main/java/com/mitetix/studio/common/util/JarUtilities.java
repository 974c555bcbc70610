package com.mitetix.studio.common.util;

import com.google.common.io.Files;
import com.mitetix.studio.common.plugin.Activator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class JarUtilities {

	/**
	 * Writes one zip of the contents of the folders, each entry named relative to its folder.
	 * Names matching excludeRegex are left out at every level; when two folders hold the same
	 * path, the first folder's file is kept.
	 */
	public static void archiveToZipFile(List<String> folders, String zipPath, String excludeRegex) throws CoreException {
		File zipFile = new File(zipPath);
		try {
			Files.createParentDirs(zipFile);
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			try {
				// Holds every entry name written so far, folders with a trailing '/', so a path
				// met again in a later folder is skipped instead of making the zip stream throw on
				// a duplicate entry.
				Set<String> names = new HashSet<String>();
				for (String folder : folders) {
					File dir = new File(folder);
					// Paths that are missing or not directories are skipped without error.
					if (dir.isDirectory()) {
						addFolder(out, dir, "", excludeRegex, names, zipFile.getAbsoluteFile());
					}
				}
			} finally {
				// Closed even after a failure, which can leave a partly written zip.
				out.close();
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Unable to write " + zipPath, e));
		}
	}

	/**
	 * prefix is "" at the top and ends with '/' below, e.g. prefix "css/" and child site.css give
	 * entry "css/site.css".
	 */
	private static void addFolder(ZipOutputStream out, File dir, String prefix, String excludeRegex, Set<String> names,
			File zipFile) throws IOException {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// The archive itself is skipped when it is written inside one of the folders.
			if (excludeRegex != null && child.getName().matches(excludeRegex) || child.getAbsoluteFile().equals(zipFile)) {
				continue;
			}
			String name = prefix + child.getName();
			if (child.isDirectory()) {
				// Folder entries are written explicitly so empty folders appear in the archive.
				if (names.add(name + "/")) {
					out.putNextEntry(new ZipEntry(name + "/"));
					out.closeEntry();
				}
				addFolder(out, child, name + "/", excludeRegex, names, zipFile);
			} else if (names.add(name)) {
				out.putNextEntry(new ZipEntry(name));
				Files.copy(child, out);
				out.closeEntry();
			}
		}
	}
}
