/*
 * Static helpers for TAU launches: removing earlier launches, finding a launch configuration's
 * project, and reading the two port preferences from TauDebugPlugin's store.
 */
package com.mitetix.studio.uiframework.debug;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;

public class DebugUtils {

  /**
   * Preference keys; TauDebugPreferenceInitializer sets their defaults.
   */
  public static final String PREF_DEBUG_PORT = "PREF_DEBUG_PORT";
  public static final String PREF_WEBSERVER_PORT = "PREF_WEBSERVER_PORT";

  /**
   * Ends and removes every TAU launch but the given one.
   */
  public static void removePreviousLaunches(ILaunch launch) throws DebugException {
    ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
    for (ILaunch previous : launchManager.getLaunches()) {
      // The given launch and launches of other types are left alone.
      if (previous == launch || !isTauLaunch(previous)) {
        continue;
      }
      // Terminated when possible, then removed from the manager either way.
      if (previous.canTerminate()) {
        previous.terminate();
      }
      launchManager.removeLaunch(previous);
    }
  }

  private static boolean isTauLaunch(ILaunch launch) {
    ILaunchConfiguration configuration = launch.getLaunchConfiguration();
    try {
      // A launch without configuration counts as not TAU, as does one whose type cannot be read.
      if (configuration == null) {
        return false;
      }
      String type = configuration.getType().getIdentifier();
      return "tau.launch".equals(type) || "tau.chromedebug.launch".equals(type);
    } catch (CoreException e) {
      return false;
    }
  }

  public static IProject getProject(ILaunchConfiguration configuration) throws CoreException {
    String projectName = configuration.getAttribute("PROJECT_NAME", "");
    // Returns a handle whether or not the project exists.
    return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
  }

  public static int getWebServerPort() {
    // The store's current value, 8080 unless the user changed it.
    return TauDebugPlugin.getDefault().getPreferenceStore().getInt(PREF_WEBSERVER_PORT);
  }

  public static int getDebugPort() {
    return TauDebugPlugin.getDefault().getPreferenceStore().getInt(PREF_DEBUG_PORT);
  }
}
