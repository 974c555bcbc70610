/*
 * Builds the only launch-configuration tab, with a read-only project chooser listing the
 * workspace's projects and a drop-down of exception catch modes taken from Constants.
 * initializeFrom selects the project named by the configuration's PROJECT_NAME attribute, if that
 * project is accessible, and the catch mode by its stored index. It then runs isValid to set the
 * dialog's error message. A selection change in either control calls
 * updateLaunchConfigurationDialog so the dialog refreshes. performApply writes back only the
 * catch-mode index, and createControl must run before the other overrides because they read the
 * widgets it creates.
 */
package com.mitetix.studio.chromedebug;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class TAULaunchConfigurationTab extends AbstractLaunchConfigurationTab {

    /**
     * Shows the workspace's IProject array; its selection is what isValid checks and what
     * initializeFrom sets from the stored configuration.
     */
    private ComboViewer projectCombo;
    /**
     * The selected item's index is the value stored under EXCEPTION_CATCH_MODE, so the order of
     * Constants.EXCEPTION_CATCH_MODE_VALUES is the saved encoding.
     */
    private Combo exceptionCatchMode;

    public TAULaunchConfigurationTab() {
    }

    @Override
    public void createControl(Composite parent) {
        // The group is both the layout parent of every widget and the tab's control via
        // setControl; its two columns pair each label with its widget.
        Group connection = new Group(parent, SWT.NONE);
        connection.setText("Connection");
        connection.setLayout(new GridLayout(2, false));
        connection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        new Label(connection, SWT.NONE).setText("Project: ");
        projectCombo = new ComboViewer(connection, SWT.READ_ONLY);
        // Disabled, so the user cannot change the project here; the selection comes only from
        // initializeFrom.
        projectCombo.getControl().setEnabled(false);
        projectCombo.getControl().setLayoutData(
                new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        projectCombo.setContentProvider(new ArrayContentProvider());
        projectCombo.setLabelProvider(new WorkbenchLabelProvider());
        // The project list is read once, when the control is built.
        projectCombo.setInput(getAllProjects());
        projectCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                updateLaunchConfigurationDialog();
            }
        });

        new Label(connection, SWT.NONE).setText("Exception Catch Mode: ");
        exceptionCatchMode = new Combo(connection, SWT.READ_ONLY | SWT.DROP_DOWN);
        GridData gridData = new GridData();
        exceptionCatchMode.setLayoutData(gridData);
        exceptionCatchMode.setItems(Constants.EXCEPTION_CATCH_MODE_VALUES);
        // Selecting index 0 here means getSelectionIndex in performApply gives a valid index even
        // if initializeFrom never selects one; with no selection SWT returns -1.
        exceptionCatchMode.select(0);
        exceptionCatchMode.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateLaunchConfigurationDialog();
            }
        });

        setControl(connection);
    }

    /**
     * Returns every project in the workspace root, open or closed; isValid treats an empty result
     * as an error.
     */
    private IProject[] getAllProjects() {
        return ResourcesPlugin.getWorkspace().getRoot()
                .getProjects();
    }

    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
    }

    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        // An empty selection from getSelectedProject clears the combo, which isValid then reports;
        // false skips revealing the item.
        projectCombo.setSelection(getSelectedProject(configuration), false);

        // default to the first exception catch mode.
        try {
            // If the stored index is outside the item range, Combo.select ignores it and the
            // earlier selection stays.
            int catchMode = configuration.getAttribute("EXCEPTION_CATCH_MODE", 0);
            exceptionCatchMode.select(catchMode);
        } catch (CoreException e1) {
        }
        // Called for its side effect of setting the error message; the boolean result is not used.
        isValid(configuration);
    }

    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        String error = null;

        // Only one message shows at a time: an empty workspace takes precedence over an empty
        // selection, and a null error clears any earlier message.
        if (getAllProjects().length == 0) {
            error = "No project found in the workspace.";
        } else if (projectCombo.getSelection().isEmpty()) {
            error = "Select the project to debug.";
        }

        setErrorMessage(error);
        if (error == null) {
            return true;
        }
        return false;
    }

    /**
     * An empty name gives EMPTY, and so does a name whose project is missing or closed, because
     * getProject returns a handle whose isAccessible is false. A failed attribute read is rethrown
     * unchecked.
     */
    private ISelection getSelectedProject(ILaunchConfiguration configuration) {
        StructuredSelection selection = StructuredSelection.EMPTY;
        try {
            String projectName = configuration.getAttribute("PROJECT_NAME", "");
            if (projectName.length() == 0)
                return StructuredSelection.EMPTY;

            IProject project = ResourcesPlugin.getWorkspace().getRoot()
                    .getProject(projectName);
            if (project.isAccessible()) {
                selection = new StructuredSelection(project);
            }
            return selection;
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // For example, with the second mode selected this stores 1; the project is not written
        // back here.
        int catchMode = exceptionCatchMode.getSelectionIndex();
        configuration.setAttribute("EXCEPTION_CATCH_MODE", catchMode);
    }

    @Override
    public String getName() {
        return "Debug Javascript";
    }
}
