package com.mitetix.studio.uiframework.debug.core.launch;

import org.eclipse.core.resources.IProject;

/**
 * Maps the URLs of a dashboard project, served with its own layout under /<project>/, to its
 * workspace files and back.
 */
public class DashboardSourceLookupDelegate extends SingleAppSourceLookupDelegate {

  public DashboardSourceLookupDelegate(IProject project) {
    super(project);
  }

  @Override
  protected String toProjectPath(String urlPath) {
    // Dashboard URL paths and project paths match one to one, e.g. "apps/a/index.js" maps to
    // itself both ways.
    return urlPath;
  }

  @Override
  protected String toUrlPath(String projectPath) {
    return projectPath;
  }
}
