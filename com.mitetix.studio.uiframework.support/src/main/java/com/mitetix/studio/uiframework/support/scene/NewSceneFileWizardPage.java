package com.mitetix.studio.uiframework.support.scene;

import java.io.InputStream;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * Eclipse's new file page; the file it creates gets the contents set by the wizard.
 */
public class NewSceneFileWizardPage extends WizardNewFileCreationPage {
	/**
	 * Null until setInitialContents runs.
	 */
	private InputStream initialContents;

	public NewSceneFileWizardPage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);
		setTitle("Scene File");
		setDescription("Create a new TAU scene file.");
	}

	/**
	 * Must be called before createNewFile, which takes the new file's contents from
	 * getInitialContents.
	 */
	public void setInitialContents(InputStream initialContents) {
		this.initialContents = initialContents;
	}

	@Override
	protected InputStream getInitialContents() {
		return initialContents;
	}
}
