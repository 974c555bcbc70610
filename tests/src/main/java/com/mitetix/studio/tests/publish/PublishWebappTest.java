/*
 * End-to-end tests of publishing TAU projects. Each test runs PublishWebappAction on a project
 * built from a data folder, fills in the Publish wizard, presses Finish and checks the files
 * written to a temporary destination. They cover an app project's layout with compiled scene
 * scripts, the per-file overwrite questions and the options that skip them, a destination that is
 * a file, a dashboard with its generated apps list, and FolderCopyOperation answers that apply to
 * all remaining files. setUp opens the Project Explorer the action runs from.
 */
package com.mitetix.studio.tests.publish;

import static com.mitetix.studio.tests.publish.PublishTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitetix.studio.common.util.FolderCopyOperation;
import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.actions.PublishWebappAction;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PublishWebappTest {

	/**
	 * A fresh temporary directory for each test, deleted with all its contents in tearDown.
	 */
	private Path dest;

	@Before
	public void setUp() throws Exception {
		showProjectExplorer();
		dest = Files.createTempDirectory("publish");
	}

	@After
	public void tearDown() throws Exception {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// Every project these tests create is named with this prefix, so cleanup needs no
			// field per project.
			if (project.getName().startsWith("pub")) {
				project.delete(true, null);
			}
		}
		PublishTests.deleteTree(dest);
	}

	/** Opens the wizard from the project's context menu and presses Finish; returns the wizard. */
	private Shell publish(IProject project, Path to, boolean overwrite, boolean clear) throws Exception {
		// Both check boxes are set on every call, so the wizard's earlier state does not carry
		// over. The method returns as soon as Finish is posted, leaving the caller to wait for the
		// wizard or answer questions.
		runObjectAction(new PublishWebappAction(), project);
		Shell wizard = waitForShell("Publish");
		setDestination(wizard, to.toString());
		setCheck(wizard, "Overwrite existing files without warning.", overwrite);
		setCheck(wizard, "Clear destionation diretory before publishing.", clear);
		press(wizard, "&Finish");
		return wizard;
	}

	/** Answers each overwrite question until the wizard closes or its buttons come back. */
	private List<String> answer(Shell wizard, Function<String, String> answers) throws Exception {
		List<String> asked = new ArrayList<>();
		// The loop ends when the wizard has closed, or when Finish is enabled again because the
		// publish ended with the wizard still open, as after a Cancel answer.
		while (!ui(() -> wizard.isDisposed() || button(wizard, "&Finish").isEnabled())) {
			Shell question = ui(() -> {
				for (Shell s : Display.getDefault().getShells()) {
					// Any visible shell titled Question is taken as the next overwrite prompt.
					if (s.isVisible() && "Question".equals(s.getText())) {
						return s;
					}
				}
				return null;
			});
			if (question != null) {
				String message = message(question);
				asked.add(message);
				// The answers function maps each message to a button label; waiting for the
				// question to close keeps the same dialog from being answered twice.
				press(question, answers.apply(message));
				waitForClose(question);
			} else {
				// No question showing yet: look again in 100 ms.
				Thread.sleep(100);
			}
		}
		return asked;
	}

	@Test
	public void appProjectIsPublishedWithLauncherLibraryAppAndBootstrapPage() throws Exception {
		IProject project = createProject("pubapp", Constants.APPLICATION_NATURE_ID, "app");
		// Overwrite and clear are both off, but the destination is empty, so no question comes up.
		Shell wizard = publish(project, dest, false, false);
		waitForClose(wizard);

		assertTrue(read(dest.resolve("launcher.html")).contains("TAU launcher"));
		assertTrue(Files.isRegularFile(dest.resolve("lib/tau.js")));
		assertTrue(Files.isRegularFile(dest.resolve("lib/resources/themes/default/tau.css")));
		Path app = dest.resolve("apps/pubapp");
		assertEquals("var main = 1;\n", read(app.resolve("main.js")));
		assertTrue(Files.isRegularFile(app.resolve("main.scene")));
		// Scene files are copied as they are and also compiled to .scene.js, scenes in subfolders
		// such as ui/ included.
		assertTrue(read(app.resolve("main.scene.js")).contains("new tau.ui.Label({\"text\": \"Main\"})"));
		assertTrue(read(app.resolve("ui/page.scene.js")).contains("new tau.ui.Button"));
		// The .project file is not published.
		assertFalse(Files.exists(app.resolve(".project")));
		// A bootstrap page named after the project points at the launcher with the app query.
		assertTrue(read(dest.resolve("pubapp.html")).contains("launcher.html?app=pubapp"));
	}

	@Test
	public void secondPublishAsksBeforeReplacingEachFile() throws Exception {
		IProject project = createProject("pubagain", Constants.APPLICATION_NATURE_ID, "app");
		// The first publish runs with overwrite on so the files exist; two of them are then set to
		// old to show which get replaced.
		waitForClose(publish(project, dest, true, false));
		Path mainJs = dest.resolve("apps/pubagain/main.js");
		Path config = dest.resolve("apps/pubagain/config.json");
		Files.write(mainJs, "old".getBytes());
		Files.write(config, "old".getBytes());

		// The destination is remembered; No keeps main.js, Yes replaces the rest.
		runObjectAction(new PublishWebappAction(), project);
		Shell wizard = waitForShell("Publish");
		// The old text returned by setDestination is what the wizard had filled in, and it must be
		// dest.
		assertEquals(dest.toString(), setDestination(wizard, dest.toString()));
		setCheck(wizard, "Overwrite existing files without warning.", false);
		press(wizard, "&Finish");
		// Any question naming main.js gets No and every other question gets Yes.
		List<String> asked = answer(wizard, m -> m.contains("main.js") ? "&No" : "&Yes");
		waitForClose(wizard);
		assertTrue(asked.toString(), asked.contains("Overwrite '" + mainJs + "'?"));
		// A question comes for each existing file, unchanged ones such as ui/page.scene included,
		// not only for the two edited files.
		assertTrue(asked.toString(), asked.contains("Overwrite '" + dest.resolve("apps/pubagain/ui/page.scene") + "'?"));
		assertEquals("old", read(mainJs));
		// config.json was answered Yes, so it holds published content again.
		assertTrue(read(config).contains("Publish app"));

		// Cancel stops publishing and leaves the wizard open.
		Shell cancelled = publish(project, dest, false, false);
		// Exactly one question is seen before Finish comes back enabled.
		assertEquals(1, answer(cancelled, m -> "Cancel").size());
		assertFalse(ui(() -> cancelled.isDisposed()));
		// The wizard is closed with its own Cancel button, so the next publish starts from a fresh
		// wizard.
		press(cancelled, "Cancel");
		waitForClose(cancelled);

		// Overwrite ticked: no question, the file is replaced.
		wizard = publish(project, dest, true, false);
		// answer is still called so the test waits for the wizard to finish before reading
		// main.js.
		assertEquals(0, answer(wizard, m -> "Cancel").size());
		// main.js has the data folder's content again, undoing the earlier No.
		assertEquals("var main = 1;\n", read(mainJs));

		// Clear destination: the folder is emptied first, so nothing is asked.
		Files.write(dest.resolve("stray.txt"), "x".getBytes());
		wizard = publish(project, dest, false, true);
		assertEquals(0, answer(wizard, m -> "Cancel").size());
		assertFalse(Files.exists(dest.resolve("stray.txt")));
		// After clearing, the project is published again in full.
		assertTrue(Files.exists(mainJs));
	}

	@Test
	public void destinationThatIsAFileShowsTheErrorDialog() throws Exception {
		IProject project = createProject("pubfile", Constants.APPLICATION_NATURE_ID, "app");
		// A regular file as the destination makes the wizard show the error dialog instead of
		// publishing.
		Path file = Files.createFile(dest.resolve("file.txt"));
		Shell wizard = publish(project, file, false, false);
		Shell error = waitForShell("Error");
		assertTrue(message(error).contains("Invalid publish directory"));
		press(error, "OK");
		waitForClose(error);
		// The error leaves the wizard open, so it is cancelled to close it.
		press(wizard, "Cancel");
		waitForClose(wizard);
	}

	@Test
	public void dashboardIsPublishedWithAppsListAndLauncher() throws Exception {
		IProject project = createProject("pubdash", Constants.DASHBOARD_NATURE_ID, "dashboard");
		waitForClose(publish(project, dest, false, false));
		// Every app under apps/ is published, with its scenes compiled and other files such as
		// notes.txt copied as well.
		assertTrue(read(dest.resolve("apps/app1/main.scene.js")).contains("new tau.ui.Scene"));
		assertTrue(Files.exists(dest.resolve("apps/app2/notes.txt")));
		assertTrue(Files.isRegularFile(dest.resolve("lib/tau.js")));
		assertTrue(read(dest.resolve("launcher.html")).contains("TAU launcher"));
		String config = read(dest.resolve("config.json"));
		// The apps list is exactly ['app1'], so app2 is left out of it even though its folder is
		// published.
		assertTrue(config, config.contains("['app1']"));

		// The project's own config.json is the template, and its own launcher is kept.
		IProject own = createProject("pubdashown", Constants.DASHBOARD_NATURE_ID, "dashboard");
		// The ${apps} placeholder in the project's own config.json is replaced by the apps list,
		// as the exact result below shows.
		Files.write(new File(own.getLocation().toFile(), "config.json").toPath(), "{\"apps\": ${apps}}".getBytes());
		Files.write(new File(own.getLocation().toFile(), "launcher.html").toPath(), "own launcher".getBytes());
		// The files were written on disk directly, so the refresh lets the workspace see them
		// before publishing.
		own.refreshLocal(IProject.DEPTH_INFINITE, null);
		// A subfolder of dest that does not exist yet; publishing creates it.
		Path ownDest = dest.resolve("own");
		waitForClose(publish(own, ownDest, false, false));
		assertEquals("{\"apps\": ['app1']}", read(ownDest.resolve("config.json")));
		assertEquals("own launcher", read(ownDest.resolve("launcher.html")));
	}

	@Test
	public void yesToAllAndNoToAllEndTheQuestions() throws Exception {
		// Calls FolderCopyOperation directly, without the wizard. Each round marks two files old
		// and copies the app data over the destination again, and the query answers every question
		// with that round's ALL or NO_ALL.
		Path from = dataDir("app");
		copyTree(from, dest);
		for (String all : new String[] { IOverwriteQuery.ALL, IOverwriteQuery.NO_ALL }) {
			Files.write(dest.resolve("main.js"), "old".getBytes());
			Files.write(dest.resolve("config.json"), "old".getBytes());
			List<String> asked = new ArrayList<>();
			new FolderCopyOperation(new org.eclipse.core.runtime.Path(from.toString()),
					new org.eclipse.core.runtime.Path(dest.toString()), false, path -> {
						asked.add(path);
						return all;
					}, null, new NullProgressMonitor()).run(new NullProgressMonitor());
			// Only one question comes up, because the first answer covers every later existing
			// file.
			assertEquals(1, asked.size());
			// With ALL both files hold the data again; with NO_ALL both keep old.
			assertEquals(IOverwriteQuery.ALL.equals(all), "var main = 1;\n".equals(read(dest.resolve("main.js"))));
			assertEquals(IOverwriteQuery.ALL.equals(all), !"old".equals(read(dest.resolve("config.json"))));
		}
	}
}
