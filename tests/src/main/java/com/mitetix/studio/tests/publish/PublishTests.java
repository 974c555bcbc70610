/*
 * Helpers for the publish tests that build projects from bundled data folders and drive wizards
 * and message dialogs from the test thread. UI work goes through ui, which runs a Callable via
 * TestUtil.ui and hands its result back, while the test thread polls with Thread.sleep between
 * looks. Dialogs are found by shell title and controls by a depth-first search of the widget tree.
 * Presses and object actions are posted with asyncExec, so the caller returns at once and can wait
 * for whatever dialog they open.
 */
package com.mitetix.studio.tests.publish;

import com.mitetix.studio.tests.TestUtil;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.FrameworkUtil;

/**
 * Shared steps of the publish tests: projects made from tests/data/publish, and driving the
 * dialogs an action opens the way a user does (shells found by title, buttons pressed by label).
 */
class PublishTests {

	/**
	 * Creates and opens the project with a single nature and copies the data folder into its
	 * location on disk. The refresh is needed because files written on disk are not seen by the
	 * workspace until then.
	 */
	static IProject createProject(String name, String nature, String dataFolder) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
		description.setNatureIds(new String[] { nature });
		project.create(description, null);
		project.open(null);
		copyTree(dataDir(dataFolder), project.getLocation().toFile().toPath());
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project;
	}

	/**
	 * Resolves data/publish/<folder>/ inside this test bundle to a file-system path;
	 * FileLocator.toFileURL may extract the entry to a cache when the bundle is packed.
	 */
	static Path dataDir(String folder) throws IOException {
		return new File(FileLocator.toFileURL(FrameworkUtil.getBundle(PublishTests.class).getEntry(
				"data/publish/" + folder + "/")).getPath()).toPath();
	}

	/**
	 * Files.walk visits a directory before its contents, so each target directory exists before
	 * files are copied into it; existing files are replaced and extra files in the target are left
	 * alone.
	 */
	static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				// Relativizing and resolving by string lets the source and target paths come from
				// different file systems.
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	static void deleteTree(Path path) throws IOException {
		try (Stream<Path> paths = Files.walk(path)) {
			// Reverse order puts children before their parents, so each directory is already empty
			// when deleted; a failed delete goes unnoticed, since File.delete only returns false.
			paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	static String read(Path path) throws IOException {
		// Always decodes as UTF-8, whatever the platform default is.
		return new String(Files.readAllBytes(path), "UTF-8");
	}

	/** Runs an object action on the project from the Project Explorer, as its context menu does. */
	static void runObjectAction(IObjectActionDelegate delegate, IProject project) {
		// Posted rather than run in place, so the test thread returns at once and can then wait
		// for the dialog the action opens.
		Display.getDefault().asyncExec(() -> {
			// An empty Action is passed as the IAction to each delegate call.
			Action action = new Action() {
			};
			// The Project Explorer must already be open, since findView returns null for a view
			// that is not shown; showProjectExplorer opens it.
			delegate.setActivePart(action, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.findView(IPageLayout.ID_PROJECT_EXPLORER));
			// setActivePart, then selectionChanged, then run, the same order a context menu uses.
			delegate.selectionChanged(action, new StructuredSelection(project));
			delegate.run(action);
		});
	}

	static void showProjectExplorer() {
		TestUtil.ui(() -> {
			try {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.showView(IPageLayout.ID_PROJECT_EXPLORER);
			} catch (Exception e) {
				// showView throws a checked exception, so it is wrapped for the lambda to pass on.
				throw new RuntimeException(e);
			}
		});
	}

	static <T> T ui(Callable<T> callable) {
		// The lambda cannot assign a local variable, so the result travels through an
		// AtomicReference; checked exceptions come back as RuntimeException.
		AtomicReference<T> result = new AtomicReference<>();
		TestUtil.ui(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	static Shell waitForShell(String title) throws InterruptedException {
		// Polls up to 300 times at 100 ms, about 30 seconds, and each look at the shells happens
		// inside ui.
		for (int i = 0; i < 300; i++) {
			Shell shell = ui(() -> {
				for (Shell s : Display.getDefault().getShells()) {
					// The title must match exactly, and the shell must be visible and not
					// disposed.
					if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())) {
						return s;
					}
				}
				return null;
			});
			if (shell != null) {
				return shell;
			}
			Thread.sleep(100);
		}
		// This assert always fails, naming the title, so the return below is never reached.
		assertNotNull("no '" + title + "' dialog", null);
		return null;
	}

	static void waitForClose(Shell shell) throws InterruptedException {
		// Returns quietly after about 30 seconds, even if the shell is still open.
		for (int i = 0; i < 300 && !ui(() -> shell.isDisposed()); i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * Depth-first in child order: a matching child is returned before its own descendants or later
	 * siblings are searched, and null comes back when nothing matches.
	 */
	static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Button button(Shell shell, String label) {
		Button button = find(shell, Button.class, b -> label.equals(b.getText()));
		assertNotNull("no button " + label, button);
		return button;
	}

	/** The first non-empty label of a message dialog: its message. */
	static String message(Shell shell) {
		// Throws NullPointerException inside ui if the shell has no non-empty label.
		return ui(() -> find(shell, Label.class, l -> !l.getText().isEmpty()).getText());
	}

	/** Presses the button later on the UI thread, since a pressed button may open a modal loop. */
	static void press(Shell shell, String label) {
		Button button = ui(() -> button(shell, label));
		// The button is looked up right away, so a missing label fails now, while the Selection
		// event is sent later; notifyListeners creates an event itself when given null.
		Display.getDefault().asyncExec(() -> button.notifyListeners(SWT.Selection, null));
	}

	static void setCheck(Shell shell, String label, boolean checked) {
		ui(() -> {
			// setSelection sends no Selection event, so listeners on the check box are not told of
			// the change.
			button(shell, label).setSelection(checked);
			return null;
		});
	}

	static String setDestination(Shell shell, String text) {
		return ui(() -> {
			// Takes the first Combo in the tree and returns its previous text, so a test can check
			// which destination the wizard filled in.
			Combo combo = find(shell, Combo.class, c -> true);
			String old = combo.getText();
			combo.setText(text);
			return old;
		});
	}
}
