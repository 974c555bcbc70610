/*
 * Exercises the wizard that adds an app under apps/ of the selected dashboard project: name
 * validation, the files created on Finish, and staying open when Finish fails. The dashboard field
 * is set by each test and deleted in tearDown.
 */
package com.mitetix.studio.tests.support;

import static com.mitetix.studio.tests.support.SupportTestUtil.*;
import static org.junit.Assert.*;

import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.project.AppInfoBlock;
import com.mitetix.studio.uiframework.support.project.NewTauAppWizard;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

public class NewTauAppWizardTest {
	private IProject dashboard;

	@After
	public void tearDown() throws Exception {
		dashboard.delete(true, null);
	}

	@Test
	public void finishCreatesAppInSelectedDashboard() throws Exception {
		dashboard = createProject("dash", Constants.DASHBOARD_NATURE_ID);
		// An existing app folder lets the test check that the name "existing" is refused.
		createFile(dashboard, "apps/existing/config.json", "{}");
		ui(() -> {
			NewTauAppWizard wizard = new NewTauAppWizard();
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(dashboard));
			Dialog dialog = new Dialog(wizard);
			IWizardPage page = wizard.getPages()[0];
			// The selected dashboard is preselected in the first combo.
			assertEquals("dash", find(page.getControl(), Combo.class).get(0).getText());
			AppInfoBlock block = find(page.getControl(), AppInfoBlock.class).get(0);
			// In this wizard the title is the block's second text field.
			find(block, Text.class).get(1).setText("Title");
			for (String refused : new String[] { "my app", "existing" }) {
				block.getAppName().setText(refused);
				assertFalse(refused, wizard.canFinish());
				// A name with a space is refused with a message about letters; a name already used
				// under apps/ is refused because it exists.
				assertTrue(page.getErrorMessage(), page.getErrorMessage().contains(refused.equals("existing") ? "exists" : "letters"));
			}
			block.getAppName().setText("shop");
			// A valid name clears the error message.
			assertNull(page.getErrorMessage());
			assertTrue(dialog.finish());
		});
		IFolder app = dashboard.getFolder("apps/shop");
		assertTrue(read(app.getFile("config.json")).contains("\"title\": \"Title\""));
		assertTrue(read(app.getFile("main.js")).contains("shop.MainController"));
		assertTrue(app.getFile("main.scene").exists());
	}

	@Test
	public void failedFinishOnDoubleClickKeepsTheWizardOpen() throws Exception {
		dashboard = createProject("dashfail", Constants.DASHBOARD_NATURE_ID);
		ui(() -> {
			NewTauAppWizard wizard = new NewTauAppWizard();
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(dashboard));
			// The dialog opens without blocking and is kept only for its shell.
			Shell shell = new Dialog(wizard).shell();
			AppInfoBlock block = find(wizard.getPages()[0].getControl(), AppInfoBlock.class).get(0);
			find(block, Text.class).get(1).setText("Title");
			block.getAppName().setText("shop");
			assertTrue(wizard.canFinish());
			try {
				dashboard.close(null); // the app folder cannot be created now
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// A one-element array lets the timer callback report back to the test.
			boolean[] error = new boolean[1];
			// The error dialog is modal and blocks inside notifyListeners, so a timer polls every
			// 100 ms for a shell titled "Error" and closes it. Polling stops once the error is
			// seen or the wizard shell is gone.
			Display.getCurrent().timerExec(100, new Runnable() {
				@Override
				public void run() {
					for (Shell s : Display.getCurrent().getShells()) {
						if ("Error".equals(s.getText())) {
							error[0] = true;
							s.close();
						}
					}
					if (!error[0] && !shell.isDisposed()) {
						Display.getCurrent().timerExec(100, this);
					}
				}
			});
			Table templates = find(wizard.getPages()[1].getControl(), Table.class).get(0);
			Event event = new Event();
			event.item = templates.getItem(0);
			// DefaultSelection, as a double-click on a template sends, triggers Finish.
			templates.notifyListeners(SWT.DefaultSelection, event);
			assertTrue(error[0]);
			// The failed Finish showed the error and left the wizard open; the test then closes it
			// itself.
			assertFalse(shell.isDisposed());
			shell.close();
		});
	}
}
