package com.mitetix.studio.uiframework.support.config;

import com.mitetix.studio.common.util.ResourceChangeListener;
import com.mitetix.studio.common.util.ResourceChangeListener.ProjectInaccessibleListener;
import com.mitetix.studio.uiframework.support.util.TauProjectUtil;
import com.mitetix.studio.uiframework.support.util.TauProjectUtil.ProjectType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * The configuration manager which will manage all configuration files
 */
public class ConfigManager implements ProjectInaccessibleListener {
    /**
     * The map between from application folder to {@link AppConfig}
     */
    private Map<IContainer, AppConfig> map = new HashMap<IContainer, AppConfig>();
    /**
     * Eagerly created shared instance; the public constructor also registers a listener, so each
     * extra instance adds another.
     */
    private static ConfigManager instance = new ConfigManager();

    public ConfigManager() {
        ResourceChangeListener.instance().addProjectInaccessibleListener(this);
    }

    public static ConfigManager instance() {
        return instance;
    }

    /**
     * Get a application configuration for {@link IProject} or {@link IContainer} if project is dashboard; null for a
     * dashboard resource outside any existing application folder
     */
    public AppConfig getAppConfig(final IResource resource) {
        // Cache key is the application root: the project, or an application folder inside a
        // dashboard.
        IContainer appRoot = findAppRoot(resource);
        if (appRoot == null) {
            return null;
        }
        AppConfig appConfig = map.get(appRoot);
        if (appConfig != null) {
            return appConfig;
        }
        appConfig = new AppConfig(appRoot);
        map.put(appRoot, appConfig);
        return appConfig;
    }
    
    /**
     * Keyed by the project itself, so for a dashboard this shares an entry with nothing from
     * getAppConfig.
     */
    public AppConfig getProjectConfig(final IProject project) {
        
        AppConfig appConfig = map.get(project);
        if (appConfig != null) {
            return appConfig;
        }
        appConfig = new AppConfig(project);
        map.put(project, appConfig);
        return appConfig;
    }

    /**
     * Find the root container for current resource, it is the project root if the project is an application and it is
     * the application container if the project is a dahsboard project
     */
    private static IContainer findAppRoot(final IResource resource) {
        IProject project = resource.getProject();
        ProjectType projectType = TauProjectUtil.getProjectType(project);

        if (projectType == ProjectType.DASHBOARD) {
            IPath path = resource.getFullPath();
            // Keeps /project/folder/app and drops the project segment. Example:
            // /dash/apps/foo/x.js becomes apps/foo, resolved in the project.
            path = path.uptoSegment(3);
            path = path.removeFirstSegments(1);
            // Null if the resource is a file shallower than three segments or the folder does not exist.
            IResource appRoot = project.findMember(path);
            return appRoot instanceof IContainer ? (IContainer) appRoot : null;
        } else {
            return resource.getProject();
        }
    }

    
    /**
     * Drops every cached config of a closed or deleted project, so a reopened project is read
     * again.
     */
    public void projectInaccessible(IProject project) {
        Iterator<Entry<IContainer, AppConfig>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<IContainer, AppConfig> entry = iterator.next();
            if(entry.getKey().getProject().equals(project)){
                iterator.remove();
            }
        }
        
       
    }
}
