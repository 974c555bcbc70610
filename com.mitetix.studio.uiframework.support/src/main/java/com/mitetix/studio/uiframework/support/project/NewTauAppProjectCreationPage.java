/*
 * Adds an AppInfoBlock without a name field and a working-set group below the standard new-project
 * controls. The page is complete only when both the standard checks and the block's checks pass.
 * Each edit in the block revalidates through its modify listener.
 */
package com.mitetix.studio.uiframework.support.project;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * Eclipse's new project page (name, location, working sets) plus the application fields; the
 * application name is taken from the project name, so the block has no name field.
 */
public class NewTauAppProjectCreationPage extends WizardNewProjectCreationPage {
	private IStructuredSelection selection;
	private TauAppData appData;
	private AppInfoBlock appInfoBlock;

	public NewTauAppProjectCreationPage(IStructuredSelection selection, TauAppData appData) {
		super("NewTauAppProjectCreationPage");
		setTitle("TAU Application Project");
		setDescription("Create a new TAU application project.");
		this.selection = selection;
		this.appData = appData;
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// The block and working-set group become the last children of super's composite, in that
		// order, so they appear below its controls.
		Composite control = (Composite) getControl();
		appInfoBlock = new AppInfoBlock(control, appData, false);
		appInfoBlock.setText("Application Info");
		appInfoBlock.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		appInfoBlock.setModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Each field edit updates completeness and the error message straight away.
				setPageComplete(validatePage());
			}
		});
		createWorkingSetGroup(control, selection, new String[] { "org.eclipse.ui.resourceWorkingSetPage" });
		// The block now exists, so this is the first validation that includes its fields.
		setPageComplete(validatePage());
		Dialog.applyDialogFont(control);
	}

	@Override
	protected boolean validatePage() {
		// super.createControl validates before the block exists.
		if (!super.validatePage() || appInfoBlock == null) {
			return false;
		}
		String error = appInfoBlock.getValidationError();
		// A null error clears any message from an earlier failing check of the block.
		setErrorMessage(error);
		return error == null;
	}
}
