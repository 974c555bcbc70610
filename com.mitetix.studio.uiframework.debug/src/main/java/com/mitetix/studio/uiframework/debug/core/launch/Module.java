package com.mitetix.studio.uiframework.debug.core.launch;

import com.google.common.io.Files;
import com.mitetix.studio.uiframework.debug.TauDebugPlugin;
import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.lib.TauLibraryUtil;
import com.mitetix.studio.uiframework.support.util.CompileSceneOperation;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * A project served by the embedded web server under /<project name>/, in the layout publishing
 * writes: lib/ from the library bundle, Emulator/ from the emulator bundle, launcher.html, the
 * project's files with its scenes compiled.
 */
public abstract class Module {

  protected final IProject project;
  private IPath outputPath;

  protected Module(IProject project) {
    this.project = project;
  }

  public IProject getProject() {
    return project;
  }

  /**
   * Compiles the project's scenes and serves the project.
   */
  public void start() throws IOException, CoreException {
    // One folder per project under the plug-in state location, for example <state>/modules/MyApp.
    outputPath = TauDebugPlugin.getDefault().getStateLocation().append("modules").append(project.getName());
    File outputDir = outputPath.toFile();
    // Emptied before compiling so output of an earlier launch, such as a scene since deleted, is
    // not served; mkdirs then creates the folder when it is missing.
    if (outputDir.isDirectory()) {
      Files.deleteDirectoryContents(outputDir);
    }
    outputDir.mkdirs();
    new CompileSceneOperation(project, outputPath).run();
    // Registered only after compilation has finished.
    EmbeddedWebServer.instance().addModule(this);
  }

  /**
   * The application the emulator shows, or null for the dashboard.
   */
  public abstract String getSelectedAppName();

  /**
   * Folder of files generated for this module; they are served before the project's own.
   */
  protected IPath getOutputPath() {
    return outputPath;
  }

  /**
   * The project-relative path of a path below /<project name>/.
   */
  protected String toProjectPath(String path) {
    return path;
  }

  /**
   * The content served at a path below /<project name>/, or null.
   */
  URL find(String path) throws IOException {
    // The request path is used unchanged as the bundle entry path; null when the emulator bundle
    // is not installed.
    if (path.startsWith(Constants.EMULATOR_FOLDER + "/")) {
      Bundle bundle = Platform.getBundle(Constants.EMULATOR_PLUGIN_ID);
      return bundle == null ? null : bundle.getEntry(path);
    }
    File file;
    if (path.startsWith(Constants.LIB_FOLDER + "/")) {
      file = TauLibraryUtil.getLibLocation().append(path.substring(Constants.LIB_FOLDER.length() + 1)).toFile();
    } else {
      String projectPath = toProjectPath(path);
      // A generated file wins over a project file at the same path.
      file = outputPath.append(projectPath).toFile();
      if (!file.isFile()) {
        file = project.getLocation().append(projectPath).toFile();
      }
      // The launcher fallback compares the untranslated path and applies only when neither folder
      // holds the file.
      if (!file.isFile() && Constants.LAUNCHER_FILE.equals(path)) {
        file = new File(TauLibraryUtil.getLauncherPath(), Constants.LAUNCHER_FILE);
      }
    }
    // Missing files and directories both yield null.
    return file.isFile() ? file.toURI().toURL() : null;
  }
}
