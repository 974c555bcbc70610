/*
 * Exercises the common utilities against a real workspace: template evaluation, resource-change
 * listener dispatch, Java classpath editing, and opening files in editors by path. All tests share
 * one project named common, which createFile creates and opens on first use. tearDown closes all
 * editors on the UI thread and then deletes the project, so each test starts with no project.
 */
package com.mitetix.studio.tests.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableMap;
import com.mitetix.studio.common.util.ProjectUtilities;
import com.mitetix.studio.common.util.ResourceChangeListener;
import com.mitetix.studio.common.util.TemplateUtil;
import com.mitetix.studio.tests.TestUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.FrameworkUtil;

public class CommonUtilTest {

	/**
	 * This is only a handle; the project itself exists once createFile first runs.
	 */
	private IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("common");

	@After
	public void tearDown() throws CoreException {
		// Editors close without saving and before the delete, so no open editor still refers to a
		// file of the project.
		TestUtil.ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.closeAllEditors(false));
		project.delete(true, null);
	}

	private IFile createFile(String path, String content) throws Exception {
		// Creating and opening are needed on first use only; later calls reuse the open project.
		if (!project.exists()) {
			project.create(null);
			project.open(null);
		}
		return TestUtil.createFile(project, path, content);
	}

	@Test
	public void templateFromBundleAndStreamIsEvaluatedWithVariables() {
		// There are two template sources, a file inside this test bundle and an in-memory stream.
		// Placeholders are replaced from the map, so a=${a} b=${b} with a=1 and b=2 gives a=1 b=2.
		String evaluated = TemplateUtil.evaluate(TemplateUtil.getTemplate(
				FrameworkUtil.getBundle(getClass()), "data/common/greeting.txt"), ImmutableMap.of("name", "TAU"));
		assertEquals("Hello TAU!\n", evaluated);
		assertEquals("a=1 b=2", TemplateUtil.evaluate(TemplateUtil.getTemplate(new ByteArrayInputStream(
				"a=${a} b=${b}".getBytes(StandardCharsets.UTF_8))), ImmutableMap.of("a", "1", "b", "2")));
	}

	@Test
	public void resourceChangesAndInaccessibleProjectsReachListeners() throws Exception {
		IFile file = createFile("watched.txt", "one");
		IFile added = project.getFile("added.txt");
		List<String> events = new ArrayList<>();
		// One listener serves two files, so the recorded resource name tells which one fired; each
		// entry is the name followed by the IResourceDelta kind constant.
		ResourceChangeListener.Listener listener = (resource, kind) -> events.add(resource.getName() + " " + kind);
		ResourceChangeListener.ProjectInaccessibleListener closed = p -> events.add("closed " + p.getName());
		ResourceChangeListener.instance().addListener(file, listener);
		ResourceChangeListener.instance().addListener(added, listener);
		ResourceChangeListener.instance().addProjectInaccessibleListener(closed);
		try {
			file.setContents(new ByteArrayInputStream("two".getBytes()), true, false, null);
			file.createMarker(IMarker.TASK); // no content change: nothing told
			// added.txt was registered before it existed; its creation and deletion are expected
			// to arrive as ADDED and then REMOVED.
			createFile("added.txt", "");
			added.delete(true, null);
			// Closing makes the project inaccessible, which is expected to reach the project
			// listener as "closed common". The expected list ends there, so the edit of
			// watched.txt after reopening must produce no event.
			project.close(null);
			project.open(null);
			project.getFile("watched.txt").setContents(new ByteArrayInputStream("three".getBytes()), true, false, null);
		} finally {
			// The removal sits in finally, so a failing step does not leave the project listener
			// registered.
			ResourceChangeListener.instance().removeProjectInaccessibleListener(closed);
		}
		assertEquals(List.of("watched.txt " + IResourceDelta.CHANGED, "added.txt " + IResourceDelta.ADDED,
				"added.txt " + IResourceDelta.REMOVED, "closed common"), events);
	}

	@Test
	public void classpathEntryIsAppendedOnceAndRemoved() throws Exception {
		createFile("src/A.java", "class A {}");
		IProjectDescription description = project.getDescription();
		// The Java nature lets JavaCore.create(project) carry a raw classpath; the source entry
		// set next is its only entry.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		IClasspathEntry source = JavaCore.newSourceEntry(project.getFullPath().append("src"));
		JavaCore.create(project).setRawClasspath(new IClasspathEntry[] { source }, null);
		IClasspathEntry container = JavaCore.newContainerEntry(new Path("tau.container"));
		ProjectUtilities.appendJavaClassPath(project, container);
		// A second append of an equal entry must leave the classpath unchanged, so the container
		// appears once, after the source entry.
		ProjectUtilities.appendJavaClassPath(project, container);
		assertArrayEquals(new IClasspathEntry[] { source, container }, JavaCore.create(project).getRawClasspath());
		// Removal is by path, so only the container's path is needed.
		ProjectUtilities.removeJavaClassPath(project, container.getPath());
		assertArrayEquals(new IClasspathEntry[] { source }, JavaCore.create(project).getRawClasspath());
	}

	@Test
	public void openResourceOpensRootedAndRelativePathsAndIgnoresMissingFiles() throws Exception {
		IFile referring = createFile("WebContent/pages/index.txt", "");
		IFile rooted = createFile("WebContent/css/site.txt", "");
		IFile relative = createFile("WebContent/app.txt", "");
		// A path starting with / is expected to resolve under WebContent, not under the project
		// root: /css/site.txt opens WebContent/css/site.txt.
		assertEquals(rooted, openAndGetEditorFile("/css/site.txt", referring));
		// The path ../app.txt is taken relative to the referring file's folder WebContent/pages,
		// which gives WebContent/app.txt.
		assertEquals(relative, openAndGetEditorFile("../app.txt", referring));
		// A missing file opens nothing, so the active editor is still the app.txt editor from the
		// previous call.
		assertEquals(relative, openAndGetEditorFile("missing.txt", referring));
		// a name with no registered default editor opens in the editor the IDE picks
		IFile notes = createFile("WebContent/notes.zzz", "");
		assertEquals(notes, openAndGetEditorFile("../notes.zzz", referring));
	}

	private IFile openAndGetEditorFile(String path, IFile referring) {
		// A one-element array lets the UI-thread lambda hand its result back, because a captured
		// local variable must be effectively final.
		IFile[] file = new IFile[1];
		TestUtil.ui(() -> {
			com.mitetix.studio.common.util.ResourceUtil.openResource(path, referring);
			IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			// The result is null when no editor is active, for example if no open has succeeded
			// yet.
			file[0] = editor == null ? null : ResourceUtil.getFile(editor.getEditorInput());
		});
		return file[0];
	}
}
