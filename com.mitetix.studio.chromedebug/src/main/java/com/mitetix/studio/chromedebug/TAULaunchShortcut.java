/*
 * Launches configurations of type "tau.chromedebug.launch" from a selection or an editor. Both
 * launch paths reduce their input to an IResource, which doLaunch looks up with
 * getLaunchConfiguration. It reuses the saved configuration whose first mapped resource equals
 * that resource, or creates, fills and saves a new one, then hands it to DebugUITools. The
 * getLaunchConfigurations methods use the same lookup and return null rather than an empty array
 * when nothing matches. Launch-manager failures surface as RuntimeException.
 */
package com.mitetix.studio.chromedebug;

import org.chromium.debug.core.model.BreakpointSynchronizer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut2;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

public class TAULaunchShortcut implements ILaunchShortcut2 {

    @Override
    public void launch(ISelection selection, String mode) {
        IResource resource = getLaunchableResource(selection);
        doLaunch(resource, mode);
    }

    @Override
    public void launch(IEditorPart editor, String mode) {
        doLaunch(getLaunchableResource(editor), mode);
    }

    /**
     * A configuration is created only when the lookup fails, so repeated launches on one resource
     * reuse the same configuration, along with any edits made to it in the dialog.
     */
    private void doLaunch(IResource resource, String mode) {
        // A selection or editor that gives no workspace resource has nothing to launch.
        if (resource == null)
            return;
        // The resource's project supplies PROJECT_NAME, which the tab later resolves to a combo
        // selection.
        IProject project = resource.getProject();

        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType lct = manager
                .getLaunchConfigurationType("tau.chromedebug.launch");

        ILaunchConfiguration config = getLaunchConfiguration(resource);
        try {
            if (config == null) {
                String launchName = null;
                if (resource != null) {
                    launchName = resource.getName();
                    // For example, file app.js in project Demo gives "app.js (in Demo)", while a
                    // project keeps its bare name; generateLaunchConfigurationName then makes the
                    // name unique among existing configurations.
                    if (resource.getType() != IResource.PROJECT)
                        launchName += " (in " + project.getName() + ")";
                    launchName = manager.generateLaunchConfigurationName(launchName);
                } else {
                    launchName = manager.generateLaunchConfigurationName(project.getName() + " (Project)");
                }
                // A null container stores the configuration locally in workspace metadata rather
                // than in a file in a project.
                ILaunchConfigurationWorkingCopy wc = lct.newInstance(null,
                        launchName);
                wc.setAttribute("PROJECT_NAME", project.getName());
                wc.setAttribute(
                        "breakpoint_startup_sync_direction",
                        BreakpointSynchronizer.Direction.RESET_REMOTE.toString());
                // Index 0 matches the first catch mode, the same default the tab selects.
                wc.setAttribute("EXCEPTION_CATCH_MODE", 0);
                // Mapping the resource is what getLaunchConfiguration compares against on later
                // launches.
                wc.setMappedResources(new IResource[] {resource});
                // doSave persists the working copy and returns the saved configuration, which is
                // the one launched.
                config = wc.doSave();
            }
            DebugUITools.launch(config, mode);
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Scans every configuration of this type and compares only the first mapped resource, so a
     * configuration mapping several resources is found only through its first. Returns null when
     * none match or none have mappings.
     */
    private ILaunchConfiguration getLaunchConfiguration(IResource resource) {
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType lct = manager
                .getLaunchConfigurationType("tau.chromedebug.launch");
        try {
            for (ILaunchConfiguration lc : manager.getLaunchConfigurations(lct)) {
                IResource[] lcResources = lc.getMappedResources();
                if (lcResources != null && lcResources.length > 0) {
                    if (lcResources[0].equals(resource)) {
                        return lc;
                    }
                }
            }
            return null;
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ILaunchConfiguration[] getLaunchConfigurations(ISelection selection) {
        IResource resource = getLaunchableResource(selection);
        if (resource == null) {
            return null;
        }

        ILaunchConfiguration config = getLaunchConfiguration(resource);
        if (config == null)
            return null;
        return new ILaunchConfiguration[] {config};
    }

    @Override
    public ILaunchConfiguration[] getLaunchConfigurations(IEditorPart editorpart) {
        IResource resource = getLaunchableResource(editorpart);
        if (resource == null) {
            return null;
        }

        ILaunchConfiguration config = getLaunchConfiguration(resource);
        if (config == null)
            return null;
        return new ILaunchConfiguration[] {config};
    }

    @Override
    public IResource getLaunchableResource(IEditorPart editorpart) {
        // The adapter gives null for an editor input not backed by a workspace resource; doLaunch
        // then does nothing.
        IEditorInput input = editorpart.getEditorInput();
        return input.getAdapter(IResource.class);
    }

    @Override
    public IResource getLaunchableResource(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection eSelection = (IStructuredSelection) selection;
            // Only the first element counts, so a multi-selection launches just that one; an empty
            // selection yields null, which fails both instanceof tests.
            Object selectedElement = eSelection.getFirstElement();

            if (selectedElement instanceof IResource)
                return (IResource) selectedElement;
            // Elements that are not resources are asked for an IResource adapter, which may itself
            // be null.
            if (selectedElement instanceof IAdaptable)
                return ((IAdaptable) selectedElement)
                        .getAdapter(IResource.class);
        }
        return null;
    }
}
