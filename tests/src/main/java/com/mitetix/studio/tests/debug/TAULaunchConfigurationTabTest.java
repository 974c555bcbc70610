/*
 * Checks the first tab of the tab group contributed for the tau.launch configuration type. It
 * checks the tab's name, the error it shows when no project fits, how it shows a configuration's
 * project and exception catch mode, and that a changed mode reaches the configuration through
 * performApply. The tab group is found in the extension registry and instantiated from its class
 * attribute. The same tab object is then given fresh controls in two throwaway shells, with a
 * project created between the two UI steps.
 */
package com.mitetix.studio.tests.debug;

import static com.mitetix.studio.tests.debug.DebugTestUtil.*;
import static org.junit.Assert.*;

import com.mitetix.studio.chromedebug.Constants;
import com.mitetix.studio.chromedebug.TAULaunchConfigurationTab;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationTabGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class TAULaunchConfigurationTabTest {
	/**
	 * Set only once the test creates its project, so it may still be null when tearDown passes it
	 * to cleanUp.
	 */
	private IProject project;

	@After
	public void tearDown() throws Exception {
		cleanUp(project);
	}

	@Test
	public void tabShowsProjectAndKeepsExceptionCatchMode() throws Exception {
		// Read before any project is created, because the no-project error is only checked when
		// the workspace starts empty.
		boolean emptyWorkspace = ResourcesPlugin.getWorkspace().getRoot().getProjects().length == 0;
		ILaunchConfigurationTabGroup group = null;
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.debug.ui.launchConfigurationTabGroups")) {
			// If several contributions name this type, the last one in registry order wins.
			if ("tau.launch".equals(element.getAttribute("type"))) {
				group = (ILaunchConfigurationTabGroup) element.createExecutableExtension("class");
			}
		}
		group.createTabs(null, "debug");
		TAULaunchConfigurationTab tab = (TAULaunchConfigurationTab) group.getTabs()[0];
		assertEquals("Debug Javascript", tab.getName());
		// A configuration with no attributes set and never saved; it later serves both as the
		// source of the copy and as the project-less case.
		ILaunchConfigurationWorkingCopy empty = launchManager().getLaunchConfigurationType("tau.launch")
				.newInstance(null, "noproject");
		ui(() -> {
			Shell shell = new Shell();
			try {
				tab.createControl(shell);
				if (emptyWorkspace) {
					tab.initializeFrom(empty);
					assertEquals("No project found in the workspace.", tab.getErrorMessage());
				}
			} finally {
				shell.dispose();
			}
		});
		project = createProject("tabapp", null);
		// copy gives a separate working copy, so the attributes set next leave the empty
		// configuration as it was.
		ILaunchConfigurationWorkingCopy workingCopy = empty.copy("tabapp");
		workingCopy.setAttribute("PROJECT_NAME", "tabapp");
		workingCopy.setAttribute("EXCEPTION_CATCH_MODE", 2);
		ui(() -> {
			Shell shell = new Shell();
			try {
				tab.createControl(shell);
				// Combos are collected before initializeFrom; the asserts rely on index 0 being
				// the project combo and index 1 the catch-mode combo.
				List<Combo> combos = find(shell, Combo.class);
				tab.initializeFrom(workingCopy);
				assertEquals("tabapp", combos.get(0).getText());
				assertFalse(combos.get(0).isEnabled());
				assertArrayEquals(Constants.EXCEPTION_CATCH_MODE_VALUES, combos.get(1).getItems());
				assertEquals(2, combos.get(1).getSelectionIndex());
				assertNull(tab.getErrorMessage());
				combos.get(1).select(1);
				// In SWT, select alone sends no selection event, so the event is sent by hand for
				// the tab's listener to record index 1 before performApply.
				combos.get(1).notifyListeners(SWT.Selection, new Event());
				tab.performApply(workingCopy);
				// Re-initializing from the project-less configuration must now give a prompt
				// instead, since a project exists.
				tab.initializeFrom(empty);
				assertEquals("Select the project to debug.", tab.getErrorMessage());
				assertFalse(tab.isValid(empty));
			} finally {
				shell.dispose();
			}
		});
		// Saving shows that performApply wrote index 1 into the working copy; the default 0 given
		// to getAttribute would reveal a missing attribute.
		ILaunchConfiguration saved = workingCopy.doSave();
		assertEquals(1, saved.getAttribute("EXCEPTION_CATCH_MODE", 0));
	}
}
