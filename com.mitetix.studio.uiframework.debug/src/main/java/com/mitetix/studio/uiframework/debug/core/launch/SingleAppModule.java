package com.mitetix.studio.uiframework.debug.core.launch;

import com.mitetix.studio.uiframework.support.Constants;

import org.eclipse.core.resources.IProject;

/**
 * An application project; its files are served at the root of the module and, as published,
 * under apps/<project name>/.
 */
public class SingleAppModule extends Module {

  public SingleAppModule(IProject project) {
    super(project);
  }

  @Override
  public String getSelectedAppName() {
    return project.getName();
  }

  @Override
  protected String toProjectPath(String path) {
    // For project MyApp, "<APPS_FOLDER>/MyApp/index.html" becomes "index.html"; other paths pass
    // unchanged, so both URL forms reach the same file.
    String appPrefix = Constants.APPS_FOLDER + "/" + project.getName() + "/";
    return path.startsWith(appPrefix) ? path.substring(appPrefix.length()) : path;
  }
}
