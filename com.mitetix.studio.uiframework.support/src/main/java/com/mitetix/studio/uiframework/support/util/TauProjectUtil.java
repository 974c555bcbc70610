/*
 * Sorts workspace projects into application or dashboard kinds by their natures and turns resource
 * paths into paths seen from an application root. Both path helpers depend on the project kind: an
 * application project is its own root, while a dashboard holds one application per folder under
 * its apps folder. It also writes the dashboard configuration JSON, filling in the project title
 * and a list of app folders that contain their own config file. Template listing is delegated to
 * the template registry.
 */
package com.mitetix.studio.uiframework.support.util;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.mitetix.studio.common.util.TemplateUtil;
import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.plugin.Activator;
import com.mitetix.studio.uiframework.support.plugin.TauProjectTemplateRegistry;
import com.mitetix.studio.uiframework.support.project.template.TauProjectTemplate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.templates.Template;

public class TauProjectUtil {

    public static enum ProjectType {
        APPLICATION,
        DASHBOARD,
        UNKNONW;
    }
    
    public static boolean isTauProject(IProject project) {
        if (getProjectType(project) != ProjectType.UNKNONW) {
            return true;
        } else {
            return false;
        }
    }

    public static ProjectType getProjectType(IProject project) {
        try {
            // The dashboard nature is tested first, so a project with both natures counts as a
            // dashboard.
            if (project.hasNature(Constants.DASHBOARD_NATURE_ID)) {
                return ProjectType.DASHBOARD;
            } else if (project.hasNature(Constants.APPLICATION_NATURE_ID)) {
                return ProjectType.APPLICATION;
            }
        } catch (CoreException e) {
            // A failed nature query is logged and the project is then reported as UNKNONW.
            Activator.logError(e);
        }
        return ProjectType.UNKNONW;
    }
    
    public static IPath computeAbsolutePath(IResource resource) {
        if (resource instanceof IContainer) {
            return computeAbsolutePath(resource.getFullPath());
        } else {
            // A file's path is built from its parent folder's path plus its own name.
            return computeAbsolutePath(resource.getParent().getFullPath()).append(resource.getName());
        }
    }
    
    /**
     * Returns null when no project is found, the kind is unknown, or the path lies outside the
     * root. For applications the root has no segments, so the path comes back unchanged; for a
     * dashboard, /proj/apps/app1/x drops two segments and gives app1/x.
     */
    public static IPath computeAbsolutePath(IPath containerPath) {
        IProject project = getProjectFromPath(containerPath);
        if (project == null) {
            return null;
        }
        IPath rootPath;
        ProjectType projectType = getProjectType(project);
        if (projectType == ProjectType.APPLICATION) {
            rootPath = Path.ROOT;
        } else if (projectType == ProjectType.DASHBOARD) {
            rootPath = project.getFolder(Constants.APPS_FOLDER).getFullPath();
        } else {
            return null;
        }
        if (!rootPath.isPrefixOf(containerPath)) {
            return null;
        }
        return containerPath.removeFirstSegments(rootPath.segmentCount());
    }
    
    public static IPath computeApplicationPath(IResource resource) {
        IContainer approot = getApplicationRoot(resource);
        // The result is made absolute again: /proj/apps/app1/a/b.scene under root /proj/apps/app1
        // gives /a/b.scene.
        return resource.getFullPath().makeRelativeTo(approot.getFullPath()).makeAbsolute();
    }
    
    public static IContainer getApplicationRoot(IResource resource) {
        IProject project = resource.getProject();
        ProjectType projectType = getProjectType(project);
        if (projectType == ProjectType.APPLICATION) {
            return project;
        } else if (projectType == ProjectType.DASHBOARD) {
            IFolder appsFolder = project.getFolder(Constants.APPS_FOLDER);
            // full path is /<project>/apps/<app>/...
            String appName = resource.getFullPath().removeFirstSegments(2).segment(0);
            // Dropping the project and apps segments leaves the app name first: /proj/apps/app1/x
            // yields app1.
            return appsFolder.getFolder(appName);
        } else {
            return null;
        }
    }
    
    private static IProject getProjectFromPath(IPath path) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject project = null;
        if (path != null) {
            // A path valid as a project path is taken as the project's name; any other path is
            // resolved as a file to find its owning project.
            if (workspace.validatePath(path.toString(), IResource.PROJECT).isOK()) {
                project = workspace.getRoot().getProject(path.toString());
            } else {
                project = workspace.getRoot().getFile(path).getProject();
            }
        }
        return project;
    }
    
    public static boolean isValidApplicationName(String name) {
        // Accepts one or more letters, digits or underscores only; an empty name fails.
        return name.matches("^\\w+$");
    }
    
    public static void generateProjectConfig(final IProject project, IPath toDir) 
            throws IOException, CoreException {
        IFile file = project.getFile(Constants.CONFIG_JSON);
        Template template = null;
        // Without a project config, the bundled template is evaluated once with no variables and
        // its output becomes the template for the second pass; otherwise the project's own file is
        // the template.
        if (!file.exists()) {
            template = TemplateUtil.getTemplate(Platform.getBundle(Constants.TAU_SUPPORT_PLUGIN_ID), 
                    Constants.TEMPLATES_PROJECT_DASHBOARD_TEMPLATE_CONFIG_JSON);
            String evaluated = TemplateUtil.evaluate(template, Collections.EMPTY_MAP);
            template = TemplateUtil.getTemplate(new ByteArrayInputStream(evaluated.getBytes(Charsets.UTF_8)));
        } else {
            template = TemplateUtil.getTemplate(file.getContents());
        }
        // The map's initializer runs getApps immediately, so a CoreException from listing apps
        // leaves this method.
        String config = TemplateUtil.evaluate(template, new HashMap<String, String>() {
            {
                String apps = getApps(project);
                put("apps", apps);
                put("title", project.getName());
            }
        });
        File toFile = toDir.append(Constants.CONFIG_JSON).toFile();
        // Missing parent directories are created and an existing config file is overwritten.
        Files.createParentDirs(toFile);
        Files.write(config, toFile, Charsets.UTF_8);
    }
    
    /**
     * Builds a bracketed list of quoted names of app folders holding a config file, such as
     * ['app1','app2'], or [] when none qualify.
     */
    private static String getApps(IProject project) throws CoreException {
        StringBuilder apps = new StringBuilder();
        IFolder appsFolder = project.getFolder(Constants.APPS_FOLDER);
        for (IResource member : appsFolder.members()) {
            if (member.getType() == IResource.FOLDER) {
                if (((IFolder)member).getFile(Constants.CONFIG_JSON).exists()) {
                    // A comma goes only between names, which works because the opening bracket is
                    // added after the loop.
                    if (apps.length() > 0) {
                        apps.append(',');
                    }
                    apps.append("'"); 
                    apps.append(member.getName());
                    apps.append("'");
                }
            }
        }
        apps.insert(0, '[');
        apps.append(']');
        return apps.toString();
    }
    
    public static List<TauProjectTemplate> getProjectTemplates() {
        return TauProjectTemplateRegistry.instance().getTemplates();
    }
    
    public static TauProjectTemplate getDefaultProjectTemplate() {
        return TauProjectTemplateRegistry.instance().getDefaultTemplate();
    }

}
