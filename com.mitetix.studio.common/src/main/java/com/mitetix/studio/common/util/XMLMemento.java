package com.mitetix.studio.common.util;

import com.mitetix.studio.common.plugin.Activator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMemento;

/**
 * Reads and writes small XML settings files of the workspace; the XML work is done by
 * org.eclipse.ui.XMLMemento.
 */
public class XMLMemento {

	/**
	 * Each child accessor wraps again, so several wrappers can share one node.
	 */
	private final IMemento memento;

	private XMLMemento(IMemento memento) {
		this.memento = memento;
	}

	/**
	 * Null when the file cannot be read or is not well-formed; the error is logged.
	 */
	public static XMLMemento loadMemento(IFile file) {
		// true reads the file even when it is out of sync with the file system.
		try (InputStream in = file.getContents(true)) {
			// A file that is not well-formed throws WorkbenchException, a CoreException, and is
			// caught below.
			return new XMLMemento(org.eclipse.ui.XMLMemento.createReadRoot(new InputStreamReader(in, StandardCharsets.UTF_8)));
		} catch (CoreException | IOException e) {
			Activator.logError("unable to read " + file.getFullPath(), e);
			return null;
		}
	}

	public static XMLMemento createWriteRoot(String type) {
		return new XMLMemento(org.eclipse.ui.XMLMemento.createWriteRoot(type));
	}

	public XMLMemento createChild(String type) {
		return new XMLMemento(memento.createChild(type));
	}

	public XMLMemento[] getChildren(String type) {
		IMemento[] children = memento.getChildren(type);
		XMLMemento[] result = new XMLMemento[children.length];
		for (int i = 0; i < children.length; i++) {
			result[i] = new XMLMemento(children[i]);
		}
		return result;
	}

	public String getString(String key) {
		return memento.getString(key);
	}

	public void putString(String key, String value) {
		memento.putString(key, value);
	}

	/**
	 * Writes this memento, which must come from createWriteRoot, as UTF-8, creating the file and
	 * its folders when missing; errors are logged.
	 */
	public void save(IFile file) {
		try {
			StringWriter writer = new StringWriter();
			((org.eclipse.ui.XMLMemento) memento).save(writer);
			InputStream in = new ByteArrayInputStream(writer.toString().getBytes(StandardCharsets.UTF_8));
			if (file.exists()) {
				// Forces the write even when out of sync and keeps no local history.
				file.setContents(in, true, false, null);
			} else {
				// Parent folders must exist before create, so missing ones are made first.
				createFolders(file.getParent());
				file.create(in, true, null);
			}
		} catch (IOException | CoreException e) {
			Activator.logError("unable to write " + file.getFullPath(), e);
		}
	}

	private static void createFolders(IContainer container) throws CoreException {
		// Recurses upward first, so each folder is created after its parent; projects and the
		// workspace root are never created here.
		if (container instanceof IFolder && !container.exists()) {
			createFolders(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}
}
