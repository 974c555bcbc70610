/*
 * A single wizard page that wraps an AppInfoBlock for editing the shared TauAppData and listens to
 * the block's edits itself. The page is complete only while the block reports no validation error.
 * That check runs once when the controls are created and again on every edit. Before each
 * visibility change the block refreshes its fields through updateFields.
 */
package com.mitetix.studio.uiframework.support.project;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class NewTauApplicationPage extends WizardPage implements ModifyListener {
	private TauAppData appCreateData;
	private AppInfoBlock appInfoBlock;

	protected NewTauApplicationPage(TauAppData appCreateData, String description) {
		super("NewTauApplicationPage");
		setTitle("Mobello Application");
		setDescription(description);
		this.appCreateData = appCreateData;
		// Starts incomplete until createControl or an edit finds no validation error.
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		initializeDialogUnits(parent);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		appInfoBlock = new AppInfoBlock(composite, appCreateData, true);
		appInfoBlock.setLayoutData(new GridData(GridData.FILL_BOTH));
		appInfoBlock.setText("Applicatio Info");
		appInfoBlock.setModifyListener(this);

		String validationError = appInfoBlock.getValidationError();
		// The initial check only marks the page complete and sets no error message, so a fresh
		// page does not open showing an error.
		if (validationError == null) {
			setPageComplete(true);
		}

		setControl(composite);

		Dialog.applyDialogFont(composite);
	}

	@Override
	public void modifyText(ModifyEvent e) {
		String validationError = appInfoBlock.getValidationError();
		// Each edit sets both the message and the completion state from the same error, so they
		// never disagree.
		if (validationError != null) {
			setErrorMessage(validationError);
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// Refreshes the block before super.setVisible so current data is in place when the page
		// appears; this also runs when the page is hidden.
		appInfoBlock.updateFields();
		super.setVisible(visible);
	}
}
