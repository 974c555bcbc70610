package com.mitetix.studio.tests.support;

import com.mitetix.studio.tests.UI;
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
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/** Shared steps of the support tests: projects with a nature, files, and a wizard dialog driven by code. */
class SupportTestUtil {

	static IProject createProject(String name, String natureId) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		if (natureId != null) {
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { natureId });
			project.setDescription(description, null);
		}
		return project;
	}

	static IFile createFile(IProject project, String path, String content) throws Exception {
		IFile file = project.getFile(path);
		for (int i = 1; i < file.getProjectRelativePath().segmentCount(); i++) {
			IFolder folder = project.getFolder(file.getProjectRelativePath().uptoSegment(i));
			if (!folder.exists()) {
				folder.create(true, true, null);
			}
		}
		file.create(new ByteArrayInputStream(content.getBytes(Charsets.UTF_8)), true, null);
		return file;
	}

	static String read(IFile file) throws Exception {
		return CharStreams.toString(new InputStreamReader(file.getContents(), Charsets.UTF_8));
	}

	static void ui(Runnable runnable) {
		UI.run(runnable);
	}

	static void closeEditors() {
		ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
	}

	static <T> List<T> find(Control control, Class<T> type) {
		List<T> result = new ArrayList<T>();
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

	static void flushEvents() {
		while (Display.getDefault().readAndDispatch()) {
		}
	}

	/** A non-blocking wizard dialog whose Finish can be pressed from a test (on the UI thread). */
	static class Dialog extends WizardDialog {
		Dialog(IWizard wizard) {
			super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			setBlockOnOpen(false);
			open();
		}

		Shell shell() {
			return getShell();
		}

		boolean finish() {
			finishPressed();
			return getShell() == null;
		}
	}
}
