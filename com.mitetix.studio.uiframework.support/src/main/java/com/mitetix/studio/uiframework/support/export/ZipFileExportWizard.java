/*
 * Asks for a zip file path and exports the wizard's project to it with ZipFileExportOperation,
 * keeping a short list of recent paths in dialog settings. The wizard constructor sets the project
 * and settings section, addPages creates the single page, and performFinish calls the page's
 * finish. The operation runs directly on the UI thread with no progress monitor or cancel; any
 * exception it throws is logged and shown and keeps the wizard open, and the path is saved only
 * when the run returns normally.
 */
package com.mitetix.studio.uiframework.support.export;

import com.google.common.collect.ObjectArrays;
import com.mitetix.studio.common.util.EclipseUtil;
import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.plugin.Activator;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

public class ZipFileExportWizard extends Wizard {

	private class ZipFileExportWizardPage extends WizardPage {
		private static final String STORE_DESTINATION_NAMES = "STORE_DESTINATION_NAMES";
		private Combo desitnationCombo;
		private Button destinationBrowseButton;

		protected ZipFileExportWizardPage() {
			super("ZipFileExportWizard");
			setTitle("Export to Zip File");
			setDescription("Export selected project to zip file.");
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
			label.setText("To &archive file: ");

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

			restoreSetting();
		}

		/**
		 * The path is prepended on every finish, even when it already heads the list. Five entries
		 * are kept from the old list before prepending, giving at most six: with six stored, five
		 * remain and the new path makes six again.
		 */
		private void saveSetting() {
			IDialogSettings settings = getDialogSettings();
			if (settings != null) {
				String[] destinationNames = settings.getArray(STORE_DESTINATION_NAMES);
				if (destinationNames == null) {
					destinationNames = new String[0];
				} else {
					if (destinationNames.length > 5) {
						destinationNames = Arrays.copyOf(destinationNames, 5);
					}
				}

				destinationNames = ObjectArrays.concat(desitnationCombo.getText(), destinationNames);
				settings.put(STORE_DESTINATION_NAMES, destinationNames);
			}
		}

		private void restoreSetting() {
			IDialogSettings dialogSettings = getDialogSettings();
			// A missing key yields null, leaving the combo empty on first use.
			String[] array = dialogSettings.getArray(STORE_DESTINATION_NAMES);
			if (array != null && array.length > 0) {
				desitnationCombo.setText(array[0]);

				for (int i = 0; i < array.length; i++) {
					desitnationCombo.add(array[i]);
				}
			}
		}

		protected void onDestinationBrowseButtonPressed() {
			// SWT.SAVE lets the user name a file that does not exist yet; the filter shows only
			// .zip files.
			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE | SWT.SHEET);
			dialog.setFilterExtensions(new String[] { "*.zip" });
			dialog.setText("Export to Zip File");

			String zipFilName = dialog.open();
			if (zipFilName != null) {
				desitnationCombo.setText(zipFilName);
			}
		}

		public void finish() {
			String text = desitnationCombo.getText();

			ZipFileExportOperation op = new ZipFileExportOperation(project, text);

			// Synchronous call: exceptions from the operation propagate to performFinish and skip
			// saveSetting.
			op.run();

			saveSetting();
		}
	}

	private IProject project;

	private ZipFileExportWizardPage zipFileExportWizardPage;

	/**
	 * The ZipFileExportWizard settings section is created if absent, so the page's
	 * getDialogSettings is not null.
	 */
	public ZipFileExportWizard(IProject project) {
		this.project = project;
		setWindowTitle("Export");
		setDefaultPageImageDescriptor(Activator.getImageDescriptor("wizban/export_zip_wizard.png"));
		IDialogSettings workbenchSettings = Activator.getDefault().getDialogSettings();
		IDialogSettings section = workbenchSettings.getSection("ZipFileExportWizard");
		if (section == null) {
			section = workbenchSettings.addNewSection("ZipFileExportWizard");
		}
		setDialogSettings(section);
	}

	@Override
	public void addPages() {
		zipFileExportWizardPage = new ZipFileExportWizardPage();
		addPage(zipFileExportWizardPage);
	}

	@Override
	public boolean performFinish() {
		try {
			zipFileExportWizardPage.finish();
			return true;
		} catch (Exception e) {
			Activator.logError(e);
			ErrorDialog.openError(getShell(), "Error", e.getLocalizedMessage(), EclipseUtil.createErrorStatus(Constants.TAU_SUPPORT_PLUGIN_ID, e));
			return false;
		}
	}
}
