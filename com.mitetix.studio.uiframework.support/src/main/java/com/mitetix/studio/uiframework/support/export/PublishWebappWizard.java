/*
 * Collects a destination directory and two options, publishes the wizard's project there as a
 * webapp by running a PublishWebappOperation in the wizard container, and remembers the choices in
 * dialog settings. The wizard constructor sets the project and a settings section before addPages
 * creates the single page, whose description and finish both read that project. The operation is
 * forked with a progress monitor and given the page as its overwrite query, so queryOverwrite is
 * called off the UI thread and hands its dialog back to it. Settings are saved only after a run
 * that neither fails nor is cancelled.
 */
package com.mitetix.studio.uiframework.support.export;

import com.google.common.collect.ObjectArrays;
import com.mitetix.studio.common.util.EclipseUtil;
import com.mitetix.studio.common.util.MessageDialogUtil;
import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.plugin.Activator;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.IOverwriteQuery;

public class PublishWebappWizard extends Wizard {

	/**
	 * Inner (non-static) class so it can read the enclosing wizard's project; it also answers the
	 * publish operation's overwrite questions.
	 */
	public class PublishWebappWizardPage extends WizardPage implements IOverwriteQuery {
		/**
		 * Keys in the wizard's settings section: recent destinations as a string array with the
		 * latest first, and the two checkbox states.
		 */
		private static final String STORE_DESTINATION_NAMES = "STORE_DESTINATION_NAMES";
		private static final String STORE_OVERWRITE = "STORE_OVERWRITE";
		private static final String STORE_CLEAR = "STORE_CLEAR";
		private Combo desitnationCombo;
		private Button destinationBrowseButton;
		private Button overwriteButton;
		private Button clearButton;

		protected PublishWebappWizardPage() {
			super("LauchableExportWizardPage");
			setTitle("Publish as Webapp");
			// project must already be set; the wizard constructor sets it before addPages creates
			// this page.
			setDescription(
					new StringBuilder("Publish '").append(project.getName()).append("' project as webapp to the local file system.").toString());
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(3, false);
			composite.setLayout(layout);
			createContents(composite);
			setControl(composite);
		}

		private void createContents(Composite composite) {
			Label label = new Label(composite, SWT.NONE);
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			label.setText("To director&y: ");

			desitnationCombo = new Combo(composite, SWT.DROP_DOWN);
			desitnationCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

			destinationBrowseButton = new Button(composite, SWT.PUSH);
			destinationBrowseButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			destinationBrowseButton.setText("&Browse...");
			destinationBrowseButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					onDestinationBrowseButtonPressed();
				}
			});

			Group group = new Group(composite, SWT.NONE);
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
			group.setLayout(new GridLayout(1, false));
			group.setText("Options");

			overwriteButton = new Button(group, SWT.CHECK);
			overwriteButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			overwriteButton.setText("Overwrite existing files without warning.");

			clearButton = new Button(group, SWT.CHECK);
			clearButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			clearButton.setText("Clear destionation diretory before publishing.");

			restoreSetting();
		}

		private void saveSetting() {
			IDialogSettings settings = getDialogSettings();
			if (settings != null) {
				String[] directoryNames = settings.getArray(STORE_DESTINATION_NAMES);
				// Only record the destination when it differs from the most recent one
				if (directoryNames == null || directoryNames.length == 0 || !desitnationCombo.getText().equals(directoryNames[0])) {
					if (directoryNames == null) {
						directoryNames = new String[0];
					} else {
						// The old list is cut to five before the new entry is prepended, so at
						// most six are kept: six stored names become five, then six with the new
						// one at index 0. Only index 0 is compared, so an older path can appear
						// twice.
						if (directoryNames.length > 5) {
							directoryNames = Arrays.copyOf(directoryNames, 5);
						}
					}

					directoryNames = ObjectArrays.concat(desitnationCombo.getText(), directoryNames);
					settings.put(STORE_DESTINATION_NAMES, directoryNames);
				}
				settings.put(STORE_OVERWRITE, overwriteButton.getSelection());
				settings.put(STORE_CLEAR, clearButton.getSelection());
			}
		}

		private void restoreSetting() {
			IDialogSettings dialogSettings = getDialogSettings();
			// getBoolean on a missing key gives false, so on first use both options start
			// unchecked and the combo stays empty.
			String[] array = dialogSettings.getArray(STORE_DESTINATION_NAMES);
			if (array != null && array.length > 0) {
				// The latest destination becomes the text and also stays the first drop-down item.
				desitnationCombo.setText(array[0]);

				for (int i = 0; i < array.length; i++) {
					desitnationCombo.add(array[i]);
				}
			}
			overwriteButton.setSelection(dialogSettings.getBoolean(STORE_OVERWRITE));
			clearButton.setSelection(dialogSettings.getBoolean(STORE_CLEAR));
		}

		protected void onDestinationBrowseButtonPressed() {
			DirectoryDialog dialog = new DirectoryDialog(getShell());
			dialog.setText("Publish to Directory");
			dialog.setMessage("Select a directory to publish to.");

			String directoryName = dialog.open();

			if (directoryName != null) {
				desitnationCombo.setText(directoryName);
			}
		}

		protected boolean finish() throws InvocationTargetException {
			String text = desitnationCombo.getText();

			// The typed text is used as the path; the page itself is the IOverwriteQuery the
			// operation consults.
			PublishWebappOperation op = new PublishWebappOperation(project, new Path(text), overwriteButton.getSelection(), clearButton.getSelection(), this);

			try {
				// Forked and cancelable, using the progress area enabled by
				// setNeedsProgressMonitor in the wizard constructor.
				getContainer().run(true, true, op);
			} catch (InvocationTargetException e) {
				if (e.getTargetException() instanceof FileNotFoundException) {
					FileNotFoundException fileNotFoundException = (FileNotFoundException)e.getTargetException();
					// A FileNotFoundException whose message equals Constants.CONFIG_JSON is shown
					// as a missing config.json and keeps the wizard open; any other failure is
					// rethrown to performFinish.
					if (Constants.CONFIG_JSON.equals(fileNotFoundException.getMessage())) {
						MessageDialogUtil.openError("A config.json file doesn't exist.");
						return false;
					}
				}
				throw e;
			} catch (InterruptedException e) {
				// Cancellation returns false: the wizard stays open and nothing is saved.
				return false;
			}

			saveSetting();
			return true;
		}

		@Override
		public String queryOverwrite(final String pathString) {
			// One-element array lets the anonymous Runnable hand the pressed button index back to
			// this thread.
			final int[] result = new int[1];
			// syncExec shows the dialog on the UI thread and blocks until it closes, since the
			// forked operation calls this from a worker thread.
			getShell().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					String[] buttonLabels = new String[] { "&Yes", "Yes To &All", "&No", "No &To All", "Cancel" };
					MessageDialog dialog = new MessageDialog(getShell(), "Question", getDefaultPageImage(),
							new StringBuilder("Overwrite '").append(pathString).append("'?").toString(), MessageDialog.QUESTION, buttonLabels, 0);
					result[0] = dialog.open();
				}
			});

			// Indexes follow buttonLabels: 0 Yes, 1 Yes To All, 2 No, 3 No To All; Cancel and any
			// other close result map to CANCEL.
			if (result[0] == 0) {
				return IOverwriteQuery.YES;
			} else if (result[0] == 1) {
				return IOverwriteQuery.ALL;
			} else if (result[0] == 2) {
				return IOverwriteQuery.NO;
			} else if (result[0] == 3) {
				return IOverwriteQuery.NO_ALL;
			} else {
				return IOverwriteQuery.CANCEL;
			}
		}

	}

	private IProject project;

	private PublishWebappWizardPage wizardPage;

	/**
	 * The PublishWebappWizard settings section is created if absent, so the page's
	 * getDialogSettings is not null.
	 */
	public PublishWebappWizard(IProject project) {
		this.project = project;
		setWindowTitle("Publish");
		setDefaultPageImageDescriptor(Activator.getImageDescriptor("wizban/publish_webapp_wizard.png"));
		setNeedsProgressMonitor(true);
		IDialogSettings workbenchSettings = Activator.getDefault().getDialogSettings();
		IDialogSettings section = workbenchSettings.getSection("PublishWebappWizard");
		if (section == null) {
			section = workbenchSettings.addNewSection("PublishWebappWizard");
		}
		setDialogSettings(section);
	}

	@Override
	public void addPages() {
		wizardPage = new PublishWebappWizardPage();
		addPage(wizardPage);
	}

	@Override
	public boolean performFinish() {
		try {
			return wizardPage.finish();
		} catch (InvocationTargetException ite) {
			// The wrapped cause, not the InvocationTargetException, is logged and shown, and false
			// keeps the wizard open.
			Throwable e = ite.getTargetException();
			Activator.logError(e);
			ErrorDialog.openError(getShell(), "Error", e.getLocalizedMessage(),
					EclipseUtil.createErrorStatus(Constants.TAU_SUPPORT_PLUGIN_ID, e));
			return false;
		}
	}
}
