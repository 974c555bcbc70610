/*
 * Runs a new-scene wizard that creates a scene file from a bundled default, then a matching
 * controller file beside it. init gathers the selection, falling back to the active editor's file,
 * and addPages hands it to the single file page. performFinish creates the scene file, builds the
 * controller in a forked runnable using a package name derived from the folder's path, then opens
 * the scene in an editor.
 */
package com.mitetix.studio.uiframework.support.scene;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.mitetix.studio.common.util.IOUtil;
import com.mitetix.studio.common.util.StringUtil;
import com.mitetix.studio.common.util.TemplateUtil;
import com.mitetix.studio.common.util.WorkbenchUtil;
import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.plugin.Activator;
import com.mitetix.studio.uiframework.support.util.TauProjectUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.ide.undo.CreateFileOperation;
import org.eclipse.ui.ide.undo.WorkspaceUndoUtil;

public class NewSceneWizard extends Wizard implements INewWizard {
	/**
	 * Paths inside this plugin's bundle to the scene body and the controller template.
	 */
	private static final String TEMPLATES_DEFAULT_SCENE = "/templates/scene/default.scene";
	private static final String TEMPLATES_SCENE_CONTROLLER = "/templates/scene/default.js";

	private NewSceneFileWizardPage newSceneFileWizardPage;

	/**
	 * Seeds the file page; init must run before addPages.
	 */
	private List selectedResources;

	public NewSceneWizard() {
		setDefaultPageImageDescriptor(Activator
				.getImageDescriptor("wizban/new_scene_file_wizard.png"));
		setWindowTitle("New Scene File");
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selectedResources = IDE.computeSelectedResources(selection);
		// With nothing selected, the file open in the active editor seeds the page instead.
		if (selectedResources.isEmpty()) {
			IEditorPart editor = WorkbenchUtil.getActiveEditor();
			if (editor != null) {
				IFile file = ResourceUtil.getFile(editor.getEditorInput());
				if (file != null) {
					selectedResources = Arrays.asList(file);
				}
			}
		}
	}

	@Override
	public void addPages() {
		newSceneFileWizardPage = new NewSceneFileWizardPage(
				"NewSceneFileWizardPage", new StructuredSelection(
						selectedResources));
		addPage(newSceneFileWizardPage);
	}

	@Override
	public boolean performFinish() {
		String fileName = newSceneFileWizardPage.getFileName();
		// The extension is added only when the name has no dot: "home" gets the scene extension,
		// while "home.v2" is kept as typed.
		if (fileName.lastIndexOf('.') == -1) {
			newSceneFileWizardPage.setFileName(fileName + Constants.SCENE_FILE_EXTENSTION);
		}

		byte[] bytes = IOUtil.readBytes(Activator.getDefault().getBundle(),
				TEMPLATES_DEFAULT_SCENE);
		final InputStream initialContents = new ByteArrayInputStream(bytes);
		newSceneFileWizardPage.setInitialContents(initialContents);

		// A null file means creation failed; returning false keeps the wizard open.
		IFile sceneFile = newSceneFileWizardPage.createNewFile();
		if (sceneFile == null) {
			MessageDialog.openError(getShell(), "Error",
					"Can't create scene file.");
			return false;
		}

		// Strips folders and extension, so /proj/app/home.scene gives home, used for the
		// controller's file name and class name.
		final String sceneName = sceneFile.getFullPath().removeFileExtension()
				.lastSegment();

		final IContainer container = sceneFile.getParent();
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				createSceneController(monitor, container, sceneName);
			}
		};

		try {
			// Forked off the UI thread and not cancellable; a failure wrapped by
			// createSceneController lands in the InvocationTargetException branch.
			getContainer().run(true, false, runnable);
		} catch (InvocationTargetException e1) {
			MessageDialog.openError(getShell(), "Error",
					e1.getLocalizedMessage());
			return false;
		} catch (InterruptedException e1) {
			return false;
		}

		// open file
		openEditor(sceneFile);
		return true;
	}

	/**
	 * Renders the controller template and creates the file through an undoable operation; with no
	 * package name, or when the file exists, nothing is written.
	 */
	protected void createSceneController(IProgressMonitor monitor,
			IContainer container, String sceneName)
			throws InvocationTargetException {
		try {
			Template template = TemplateUtil.getTemplate(Activator
					.getDefault().getBundle(), TEMPLATES_SCENE_CONTROLLER);
			String pkgName = getPackageName(container);
			if (pkgName == null) {
				return;
			}

			// "home" becomes "Home", then "HomeController", with characters not allowed in
			// identifiers turned into underscores.
			String classBaseName = StringUtil.toUpperCaseFirstChar(sceneName);
			classBaseName = StringUtil.convertIllegalIdCharToUnderline(classBaseName);
			String className = classBaseName + "Controller";

			Map<String, String> vars = ImmutableMap.of("pkgName", pkgName,
					"className", className);
			String contents = TemplateUtil.evaluate(template, vars);
			// Written as UTF-8, unlike the project templates, which use the folder's default
			// charset.
			final byte[] bytes = contents.getBytes(Charsets.UTF_8);
			final InputStream initialContents = new ByteArrayInputStream(bytes);

			IFile sceneControllerFile = container.getFile(new Path(sceneName
					+ Constants.JS_FILE_EXTENSIONS));
			// An existing controller is kept, so re-creating a scene never overwrites its code.
			if (!sceneControllerFile.exists()) {
				CreateFileOperation op = new CreateFileOperation(
						sceneControllerFile, null, initialContents,
						"New Scene Controller");
				op.execute(monitor, WorkspaceUndoUtil.getUIInfoAdapter(getShell()));
			}
		} catch (ExecutionException e) {
			throw new InvocationTargetException(e);
		}
	}

	/**
	 * Joins the segments of the container's computed path with dots and lower-cases them, so
	 * Views/Main gives views.main; null when no path can be computed.
	 */
	String getPackageName(IContainer container) {
		IPath applicationPath = TauProjectUtil.computeAbsolutePath(container);
		if (applicationPath == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(applicationPath.segment(0));
		if (applicationPath.segmentCount() > 1) {
			for (int i = 1; i < applicationPath.segmentCount(); i++) {
				sb.append('.');
				sb.append(applicationPath.segment(i));
			}
		}

		return sb.toString().toLowerCase();
	}

	private void openEditor(final IFile file) {
		if (file != null) {
			// asyncExec opens the editor on the UI thread after the wizard finishes; a failure to
			// open is only logged at info level.
			getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						IWorkbenchPage page = PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getActivePage();
						IDE.openEditor(page, file, true);
					} catch (PartInitException e) {
						Activator.log(IStatus.INFO, e.getMessage(), e);
					}
				}
			});
		}
	}
}
