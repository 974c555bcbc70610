/*
 * Wraps the workspace and SWT calls the tests repeat, so each test stays short. Fixture projects
 * and files are created and read as UTF-8, and widget trees are searched by type. A failure inside
 * ui travels back to the test thread through a one-element array, since the lambda can only
 * capture effectively final locals.
 */
package com.mitetix.studio.tests;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/** Steps the tests share: UI-thread runs, projects with a nature, files, widgets of a dialog. */
public class TestUtil {

	/**
	 * Runs test code on the UI thread. The workbench logs what a syncExec runnable throws instead
	 * of handing it back, so a failed assertion is caught here and rethrown on the test thread.
	 */
	public static void ui(Runnable runnable) {
		Throwable[] failure = new Throwable[1];
		Display.getDefault().syncExec(() -> {
			try {
				runnable.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		// Errors, such as JUnit's AssertionError, are rethrown unchanged so the test shows a
		// failure. Any other throwable is wrapped unchecked, because ui declares no checked
		// exceptions.
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		} else if (failure[0] != null) {
			throw new IllegalStateException(failure[0]);
		}
	}

	public static IProject createProject(String name, String natureId) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		if (natureId != null) {
			IProjectDescription description = project.getDescription();
			// Replaces the nature list with just this one id. A null id leaves the new project
			// with no nature.
			description.setNatureIds(new String[] { natureId });
			project.setDescription(description, null);
		}
		return project;
	}

	public static IFile createFile(IProject project, String path, String content) throws Exception {
		IFile file = project.getFile(path);
		// Creates each missing parent folder, from the top down, before the file itself. For
		// "a/b/c.txt" (3 segments), i=1 gives "a" and i=2 gives "a/b".
		for (int i = 1; i < file.getProjectRelativePath().segmentCount(); i++) {
			IFolder folder = project.getFolder(file.getProjectRelativePath().uptoSegment(i));
			if (!folder.exists()) {
				folder.create(true, true, null);
			}
		}
		// IFile.create throws if the file already exists, so each path can be created once per
		// project.
		file.create(new ByteArrayInputStream(content.getBytes(Charsets.UTF_8)), true, null);
		return file;
	}

	public static String read(IFile file) throws Exception {
		return CharStreams.toString(new InputStreamReader(file.getContents(), Charsets.UTF_8));
	}

	public static <T> List<T> find(Control control, Class<T> type) {
		List<T> result = new ArrayList<T>();
		// The search includes the control itself and then walks its children depth-first, so the
		// results are in tree order.
		if (type.isInstance(control)) {
			result.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				result.addAll(find(child, type));
			}
		}
		return result;
	}
}
