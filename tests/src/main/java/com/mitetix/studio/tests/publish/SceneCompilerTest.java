/*
 * Checks the scene compiler on bundled data. CompileSceneOperation must turn a scene with nested
 * components into exactly the script stored beside it in the data folder, and must fail on a
 * broken scene with a message naming the file and line, without writing output. SceneCompiler used
 * directly must reject a scene whose namespace has no mapping. Both tests set project and out,
 * which tearDown deletes.
 */
package com.mitetix.studio.tests.publish;

import static com.mitetix.studio.tests.publish.PublishTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableMap;
import com.mitetix.studio.uiframework.scenecompiler.SceneCompiler;
import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.util.CompileSceneOperation;

import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.junit.After;
import org.junit.Test;

public class SceneCompilerTest {

	private IProject project;
	private java.nio.file.Path out;

	@After
	public void tearDown() throws Exception {
		project.delete(true, null);
		deleteTree(out);
	}

	@Test
	public void sceneWithNestedComponentsAttributesAndComplexPropertyGivesTheScript() throws Exception {
		project = createProject("compiler", Constants.APPLICATION_NATURE_ID, "compiler");
		out = Files.createTempDirectory("compiled");
		new CompileSceneOperation(project, new Path(out.toString())).run();
		// The expected text is the nested.scene.js copied into the project from the data folder,
		// and the compiled output must match it exactly.
		assertEquals(read(project.getLocation().append("nested.scene.js").toFile().toPath()),
				read(out.resolve("nested.scene.js")));
	}

	@Test
	public void brokenSceneOrUnmappedNamespaceFailsNamingTheFile() throws Exception {
		project = createProject("broken", Constants.APPLICATION_NATURE_ID, "broken");
		out = Files.createTempDirectory("compiled");
		try {
			new CompileSceneOperation(project, new Path(out.toString())).run();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("broken.scene:4:"));
			assertTrue(e.getMessage(), e.getMessage().contains("Button"));
		}
		// A scene that fails leaves no partial script in the output folder.
		assertTrue(!Files.exists(out.resolve("broken.scene.js")));

		SceneCompiler compiler = new SceneCompiler();
		compiler.setNamespaceMappings(ImmutableMap.of("urn:other", "other"));
		// The source directory is the bundle's data folder itself, not the copy in a project.
		compiler.setSrcDir(dataDir("compiler").toString());
		compiler.setOutDir(out.toString());
		try {
			compiler.run("nested.scene");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("nested.scene:2: element 'Scene' has an unmapped namespace"));
		}
	}
}
