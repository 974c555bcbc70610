package com.mitetix.studio.uiframework.debug.core.launch;

import com.mitetix.studio.chromedebug.SourceLookupDelegate;
import com.mitetix.studio.uiframework.debug.DebugUtils;
import com.mitetix.studio.uiframework.support.Constants;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Maps the URLs of an application project served by the embedded web server, where its files
 * are under /<project>/apps/<project>/ (or /<project>/), to its workspace files and back.
 */
public class SingleAppSourceLookupDelegate implements SourceLookupDelegate {

  protected final IProject project;

  public SingleAppSourceLookupDelegate(IProject project) {
    this.project = project;
  }

  @Override
  public IFile getFile(String url) {
    String path;
    try {
      // A malformed URL maps to no file; an opaque URI such as "data:..." parses but has a null
      // path, checked below.
      path = URI.create(url).getPath();
    } catch (IllegalArgumentException e) {
      return null;
    }
    String projectPrefix = "/" + project.getName() + "/";
    // The project root URL itself, "/MyApp/", names no file.
    if (path == null || !path.startsWith(projectPrefix) || path.length() == projectPrefix.length()) {
      return null;
    }
    return project.getFile(toProjectPath(path.substring(projectPrefix.length())));
  }

  @Override
  public String getUrl(IFile file) {
    // the host address the launch delegate builds the app URL on
    try {
      return "http://" + InetAddress.getLocalHost().getHostAddress() + ":" + DebugUtils.getWebServerPort() + "/"
          + project.getName() + "/" + toUrlPath(file.getProjectRelativePath().toString());
    } catch (UnknownHostException e) {
      throw new IllegalStateException(e);
    }
  }

  protected String toProjectPath(String urlPath) {
    // Reuses the module's mapping so lookups resolve exactly as the server serves.
    return new SingleAppModule(project).toProjectPath(urlPath);
  }

  protected String toUrlPath(String projectPath) {
    // Always the published form: "a/b.js" becomes "<APPS_FOLDER>/MyApp/a/b.js".
    return Constants.APPS_FOLDER + "/" + project.getName() + "/" + projectPath;
  }
}
