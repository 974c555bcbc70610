package com.mitetix.studio.uiframework.debug.core.launch;

import com.mitetix.studio.uiframework.support.util.TauProjectUtil;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * A dashboard project with its applications under apps/; the emulator shows the dashboard.
 */
public class DashboardModule extends Module {

  public DashboardModule(IProject project) {
    super(project);
  }

  @Override
  public void start() throws IOException, CoreException {
    // Base start runs before config.json is written into the output path.
    super.start();
    // config.json listing the dashboard's applications, as publishing writes it.
    TauProjectUtil.generateProjectConfig(project, getOutputPath());
  }

  @Override
  public String getSelectedAppName() {
    return null;
  }
}
