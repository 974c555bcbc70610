package com.mitetix.studio.uiframework.debug.core.launch;

import com.google.common.base.Strings;
import com.mitetix.studio.chromedebug.ChromeDebugger;
import com.mitetix.studio.chromedebug.ChromeProcessManager;
import com.mitetix.studio.chromedebug.SourceLookupDelegate;
import com.mitetix.studio.common.util.WorkbenchUtil;
import com.mitetix.studio.uiframework.debug.DebugUtils;
import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.util.TauProjectUtil;

import java.net.InetAddress;
import java.net.URLEncoder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * 
 * 
 * {@link ILaunchConfigurationDelegate} for Mobello project
 * 
 * 
 */
public class TauAppLaunchConfigDelegate implements ILaunchConfigurationDelegate {

  @Override
  public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
      throws CoreException {

    // Save or cancel all editors before launching; abort if the user cancels.
    if (!WorkbenchUtil.saveAllEditor(true)) {
      return;
    }

    // Any failure, checked or not, is rethrown unchecked, so the launch framework never sees a
    // CoreException from this method.
    try {
      // start chrome debug manager or reset it
      ChromeProcessManager.getInstance().destroyAllProcesses();

      // if there were debug active launch then get rid of it
      DebugUtils.removePreviousLaunches(launch);

      // Start web server
      EmbeddedWebServer.instance().start();

      // Registers the server as a launch process so it shows in the debug view alongside the
      // browser.
      launch.addProcess(new EmbeddedWebServerProcess(launch));

      // get the project
      IProject project = DebugUtils.getProject(configuration);

      // start the module
      Module module = getModuleForProject(project);
      // The module is started only after the web server is running.
      module.start();

      // prepare url to launch for chrome
      String url = "http://" + InetAddress.getLocalHost().getHostAddress() + ":" + DebugUtils.getWebServerPort() + "/"
          + project.getName();
      url = url + "/" + Constants.EMULATOR_FOLDER + "/" + Constants.EMULATOR_FILE;

      // add the app parameter if name is not null or empty
      String selectedAppName = module.getSelectedAppName();
      // The app name is encoded, so a name containing & or spaces keeps the query string intact.
      if (!Strings.isNullOrEmpty(selectedAppName)) {
        url += "?app=" + URLEncoder.encode(selectedAppName, "UTF-8");
      }


      // tell chrome debug manager to launch process
      int debugPort = DebugUtils.getDebugPort();
      // Chrome is always started with the debug port, even in run mode; only debug mode attaches a
      // debugger to it.
      ChromeProcessManager.getInstance().launch(launch, "--app=" + url, debugPort);

      if (ILaunchManager.DEBUG_MODE.equals(mode)) {
        // get source lookup delegate
        SourceLookupDelegate sourceLookupDelegate = getSourceLookupDelegate(project);

        // start the debugger
        ChromeDebugger chromeDebugger =
            new ChromeDebugger(url, project, launch, debugPort, sourceLookupDelegate);
        // The debugger gets the same url and port Chrome was launched with, so it can find the
        // page to attach to.
        chromeDebugger.start(monitor);
      }
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }


  /**
   * Project type picks the source mapping; any type other than application or dashboard is
   * rejected.
   */
  private SourceLookupDelegate getSourceLookupDelegate(IProject project) {
    TauProjectUtil.ProjectType projectType = TauProjectUtil.getProjectType(project);
    if (projectType == TauProjectUtil.ProjectType.APPLICATION) {
      return new SingleAppSourceLookupDelegate(project);
    } else if (projectType == TauProjectUtil.ProjectType.DASHBOARD) {
      return new DashboardSourceLookupDelegate(project);
    } else {
      throw new IllegalArgumentException(project + " is not TAU project.");
    }
  }

  /**
   * Same type rule as the source lookup: only application and dashboard projects can be launched.
   */
  private Module getModuleForProject(IProject project) {

    TauProjectUtil.ProjectType projectType = TauProjectUtil.getProjectType(project);

    if (projectType == TauProjectUtil.ProjectType.APPLICATION) {
      return new SingleAppModule(project);
    } else if (projectType == TauProjectUtil.ProjectType.DASHBOARD) {
      return new DashboardModule(project);
    } else {
      throw new IllegalArgumentException(project + " is not TAU project.");
    }
  }
  
}
