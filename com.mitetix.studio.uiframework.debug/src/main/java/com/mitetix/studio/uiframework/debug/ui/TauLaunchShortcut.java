/*
 * Implements the run/debug launch shortcut for Tau projects. It turns an editor or a selection
 * into a workspace resource and looks for an existing "tau.launch" configuration whose first
 * mapped resource is that resource's project. The getLaunchConfigurations methods only report that
 * match. The launch methods reuse it, or create and save a new one mapped to the project, then
 * launch it in the requested mode. Because the project mapping is set at creation, later launches
 * for the same project find the same configuration instead of adding more.
 */
package com.mitetix.studio.uiframework.debug.ui;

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

public class TauLaunchShortcut implements ILaunchShortcut2 {

  public TauLaunchShortcut() {}

  public IResource getLaunchableResource(IEditorPart editorpart) {
    // The editor input is adapted to IResource, so an input that does not adapt yields null.
    IEditorInput input = editorpart.getEditorInput();
    return input.getAdapter(IResource.class);
  }

  public IResource getLaunchableResource(ISelection selection) {
    // Only the first element of a structured selection is used; other selection kinds, and
    // elements that are neither resources nor adaptable, give null.
    if (selection instanceof IStructuredSelection) {
      Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
      if (selectedElement instanceof IResource) {
        return (IResource) selectedElement;
      } else if (selectedElement instanceof IAdaptable) {
        return ((IAdaptable) selectedElement).getAdapter(IResource.class);
      }
    }
    return null;
  }


  // Finds the existing launch configuration whose first mapped resource is the given project
  private ILaunchConfiguration getLaunchConfiguration(IProject project) {
    ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
    ILaunchConfigurationType configType = launchManager.getLaunchConfigurationType("tau.launch");
    try {
      ILaunchConfiguration[] configurationArray = launchManager.getLaunchConfigurations(configType);
      for (ILaunchConfiguration configuration : configurationArray) {
        IResource[] mappedResources = configuration.getMappedResources();

        // Configurations without mapped resources are skipped before the first entry is read.
        if (mappedResources == null || mappedResources.length == 0)
          continue;

        // Only the first mapped resource is compared, and the first matching configuration in the
        // launch manager's order wins if several map the same project.
        if (mappedResources[0].equals(project)) {
          return configuration;
        }
      }
    } catch (CoreException e) {
      throw new RuntimeException(e);
    }
    return null;
  }

  public ILaunchConfiguration[] getLaunchConfigurations(IEditorPart editorpart) {
    return getLaunchConfigurations(getLaunchableResource(editorpart));
  }

  private ILaunchConfiguration[] getLaunchConfigurations(IResource resource) {
    // Returns null, not an empty array, when no resource was resolved or no matching configuration
    // exists.
    if (resource != null) {
      ILaunchConfiguration config = getLaunchConfiguration(resource.getProject());
      if (config != null) {
        return new ILaunchConfiguration[] {config};
      }
    }
    return null;
  }

  public ILaunchConfiguration[] getLaunchConfigurations(ISelection selection) {
    return getLaunchConfigurations(getLaunchableResource(selection));
  }

  public void launch(IEditorPart editor, String mode) {
    doLaunch(getLaunchableResource(editor), mode);
  }

  public void launch(ISelection selection, String mode) {
    doLaunch(getLaunchableResource(selection), mode);
  }


  private void doLaunch(IResource mappedResource, String mode) {
    IProject project = mappedResource.getProject();

    ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
    ILaunchConfigurationType configType = launchManager.getLaunchConfigurationType("tau.launch");

    ILaunchConfiguration config = getLaunchConfiguration(project);

    try {
      if (config == null) {
        // The launch manager derives a name from the project name that does not clash with
        // existing configurations.
        String newName = launchManager.generateLaunchConfigurationName(project.getName());
        // A null container creates a local configuration stored in workspace metadata rather than
        // in a project file.
        ILaunchConfigurationWorkingCopy workingCopy = configType.newInstance(null, newName);

        workingCopy.setAttribute("PROJECT_NAME", project.getName());

        workingCopy.setAttribute("breakpoint_startup_sync_direction",
            BreakpointSynchronizer.Direction.RESET_REMOTE.toString());
        workingCopy.setAttribute("EXCEPTION_CATCH_MODE", 0);

        // Mapping the project here is what lets getLaunchConfiguration find this configuration on
        // later launches.
        workingCopy.setMappedResources(new IResource[] {project});
        config = workingCopy.doSave();
      }
      DebugUITools.launch(config, mode);
    } catch (CoreException e) {
      // CoreException is rethrown unchecked because the shortcut's launch methods declare no
      // checked exceptions.
      throw new RuntimeException(e);
    }
  }

}
