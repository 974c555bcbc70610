/*
 * Checks which selections the two launch shortcuts are offered on, without opening any menu, by
 * evaluating each shortcut's declared enablement expression from the extension registry. An app
 * project and a plain project each get an index.html. The first shortcut must be offered on the
 * app project only, and the second only on the app project's index.html, not on the plain
 * project's page or on config.json.
 */
package com.mitetix.studio.tests.debug;

import static com.mitetix.studio.tests.debug.DebugTestUtil.*;
import static org.junit.Assert.*;

import java.util.Collections;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.junit.After;
import org.junit.Test;

public class TauLaunchEnablementTest {
	private IProject tauProject;
	private IProject plainProject;

	@After
	public void tearDown() throws Exception {
		cleanUp(tauProject, plainProject);
	}

	@Test
	public void shortcutsAreOfferedOnlyOnTauProjects() throws Exception {
		tauProject = createAppProject("enabledapp");
		plainProject = createProject("plainproject", null);
		// Both projects get the same page, so the only difference between the index.html checks is
		// the kind of project.
		createFile(plainProject, "index.html", "<html></html>");
		createFile(tauProject, "index.html", "<html></html>");
		assertTrue(offered("com.mitetix.studio.uiframework.debug.shortcut", tauProject));
		assertFalse(offered("com.mitetix.studio.uiframework.debug.shortcut", plainProject));
		assertTrue(offered("com.mitetix.studio.chromedebug.shortcut", tauProject.getFile("index.html")));
		assertFalse(offered("com.mitetix.studio.chromedebug.shortcut", plainProject.getFile("index.html")));
		assertFalse(offered("com.mitetix.studio.chromedebug.shortcut", tauProject.getFile("config.json")));
	}

	/** Evaluates the shortcut's contextual launch enablement as the Run As menu does. */
	private static boolean offered(String shortcutId, Object selected) throws Exception {
		for (IConfigurationElement shortcut : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.debug.ui.launchShortcuts")) {
			if (shortcutId.equals(shortcut.getAttribute("id"))) {
				// Only the first contextualLaunch child and its first enablement child are
				// evaluated; a shortcut without them throws an index error rather than returning
				// false.
				IConfigurationElement enablement = shortcut.getChildren("contextualLaunch")[0]
						.getChildren("enablement")[0];
				// The selection is given both as the default variable and as the selection
				// variable, so the expression works whichever one it reads.
				EvaluationContext context = new EvaluationContext(null, Collections.singletonList(selected));
				context.addVariable("selection", Collections.singletonList(selected));
				// FALSE and NOT_LOADED both count as not offered.
				return ExpressionConverter.getDefault().perform(enablement).evaluate(context) == EvaluationResult.TRUE;
			}
		}
		// Reached when no contributed shortcut has the id, so a renamed shortcut fails the test
		// instead of reading as not offered.
		throw new AssertionError(shortcutId + " not contributed");
	}
}
