package com.mitetix.studio.common.util;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.dialogs.IOverwriteQuery;

/**
 * Copies a folder tree into another folder, leaving out the names that match a pattern at every
 * level. An existing file is replaced when overwrite is set or the query answers YES or ALL, and
 * kept on NO or NOALL; CANCEL or a cancelled monitor ends the copy with InterruptedException.
 */
public class FolderCopyOperation {
	/**
	 * Copied from the constructor and also set to true after an ALL answer, so later conflicts
	 * overwrite without asking.
	 */
	private IPath from;
	private IPath to;
	private boolean overwrite;
	/**
	 * Set once the query answers NO_ALL and never reset, so later existing files in this operation
	 * are kept without asking.
	 */
	private boolean skipExisting;
	private IOverwriteQuery overwriteQuery;
	private String excludeRegex;

	public FolderCopyOperation(IPath from, IPath to, boolean overwrite, IOverwriteQuery overwriteQuery,
			String excludeRegex, IProgressMonitor monitor) {
		this.from = from;
		this.to = to;
		this.overwrite = overwrite;
		this.overwriteQuery = overwriteQuery;
		this.excludeRegex = excludeRegex;
	}

	public void run(IProgressMonitor monitor) throws IOException, InterruptedException {
		copyFolder(from.toFile(), to.toFile(), monitor);
	}

	private void copyFolder(File fromDir, File toDir, IProgressMonitor monitor) throws IOException,
			InterruptedException {
		// The target folder is created with its parents when missing; a failure stops the copy
		// with IOException before any child is read.
		if (!toDir.isDirectory() && !toDir.mkdirs()) {
			throw new IOException("Unable to create dir: " + toDir);
		}
		// listFiles gives null when fromDir is not a directory or can't be read.
		File[] children = fromDir.listFiles();
		if (children == null) {
			throw new IOException("Unable to read dir: " + fromDir);
		}
		for (File child : children) {
			// Cancellation is checked before each child, so files already copied stay in place.
			if (monitor != null && monitor.isCanceled()) {
				throw new InterruptedException();
			}
			// matches tests the whole name, so a pattern "bin" leaves out only a name equal to
			// bin, not "bin2".
			if (excludeRegex != null && child.getName().matches(excludeRegex)) {
				continue;
			}
			File target = new File(toDir, child.getName());
			// Folders are always walked, even when the target exists; only files go through the
			// overwrite check.
			if (child.isDirectory()) {
				copyFolder(child, target, monitor);
			} else if (!target.exists() || shouldOverwrite(target)) {
				if (monitor != null) {
					monitor.subTask(target.getPath());
				}
				// Files.copy replaces the contents of an existing target.
				Files.copy(child, target);
			}
		}
	}

	/**
	 * Returns whether an existing target is replaced. overwriteQuery must be non-null when
	 * overwrite is false and a file conflicts.
	 */
	private boolean shouldOverwrite(File target) throws InterruptedException {
		if (overwrite) {
			return true;
		}
		if (skipExisting) {
			return false;
		}
		String answer = overwriteQuery.queryOverwrite(target.getPath());
		if (IOverwriteQuery.ALL.equals(answer)) {
			overwrite = true;
		} else if (IOverwriteQuery.NO_ALL.equals(answer)) {
			skipExisting = true;
		} else if (!IOverwriteQuery.YES.equals(answer) && !IOverwriteQuery.NO.equals(answer)) {
			// Any answer other than YES, NO, ALL and NO_ALL, CANCEL included, ends the copy.
			throw new InterruptedException();
		}
		return overwrite || IOverwriteQuery.YES.equals(answer);
	}
}
