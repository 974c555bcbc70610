/*
 * Checks that each project's namespace list is stored in its own settings file under .settings.
 * Listeners registered for the project must hear every change, and an edit made on disk must be
 * picked up after a refresh. The static project helper creates or reopens a workspace project by
 * name and is reused by CMUtilTest.
 */
package com.mitetix.studio.tests.contentmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitetix.studio.contentmodel.NamespaceChangeListener;
import com.mitetix.studio.contentmodel.util.CMUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;

public class NamespaceManagerTest {

	@Test
	public void namespacesAreKeptPerProjectInTheSettingsFile() throws Exception {
		IProject project = project("namespaces");
		IProject other = project("namespacesOther");
		IFile settings = project.getFile(".settings/com.mitetix.studio.contentmodel.projectNamespace.xml");
		AtomicInteger told = new AtomicInteger();
		// Counts notifications; install, add, the disk refresh and the remove are each expected to
		// notify once, giving 2, 3 and 4 at the checks.
		NamespaceChangeListener listener = () -> told.incrementAndGet();
		CMUtil.addNamespaceChangeListener(listener, project);
		try {
			assertTrue(CMUtil.getAvailableNamespace(project).isEmpty());
			CMUtil.installNamespace(project, Arrays.asList("urn:a"));
			CMUtil.addNamespace(project, "urn:b");
			assertTrue(settings.exists());
			// The list keeps insertion order, urn:a and then urn:b, and the other project stays
			// empty.
			assertEquals(Arrays.asList("urn:a", "urn:b"), list(project));
			assertTrue(CMUtil.getAvailableNamespace(other).isEmpty());
			assertEquals(2, told.get());

			// changed on disk behind the workspace's back, then refreshed
			File file = settings.getLocation().toFile();
			Files.write(file.toPath(), "<namespaces><namespace uri=\"urn:c\"/></namespaces>".getBytes(StandardCharsets.UTF_8));
			// Moving the timestamp forward lets the refresh see a change even if the write lands
			// in the same timestamp tick as the earlier save.
			file.setLastModified(file.lastModified() + 2000);
			settings.refreshLocal(IResource.DEPTH_ZERO, null);
			assertEquals(Arrays.asList("urn:c"), list(project));
			assertEquals(3, told.get());

			CMUtil.removeNamespace(project, "urn:c");
			// Removing the last namespace deletes the settings file rather than leaving an empty
			// list.
			assertFalse(settings.exists());
			assertTrue(CMUtil.getAvailableNamespace(project).isEmpty());
			assertEquals(4, told.get());
		} finally {
			CMUtil.removeNamespaceChangeListener(listener, project);
		}
	}

	private static List<String> list(IProject project) {
		return new ArrayList<String>(CMUtil.getAvailableNamespace(project));
	}

	static IProject project(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// The project is created only if absent but opened every time, since a project left closed
		// by an earlier test still exists.
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		return project;
	}
}
