package com.mitetix.studio.uiframework.support;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class  Constants{
    /**
     * Bundle id of this plugin; the other ids below are derived from it by appending a suffix, so
     * renaming it means renaming them too.
     */
    public static final String TAU_SUPPORT_PLUGIN_ID = "com.mitetix.studio.uiframework.support" ;
    
    public static final String SCENE_NAMESPACE = "http://mobello.github.com/tau/scene";
    /**
     * Project nature ids; TauProjectUtil decides the project type from these, so they must match
     * the plugin manifest.
     */
    public static final String APPLICATION_NATURE_ID ="com.mitetix.studio.uiframework.support.application" ;
    public static final String DASHBOARD_NATURE_ID ="com.mitetix.studio.uiframework.support.dashboard" ;
    public static final String BUILDER_ID = "com.mitetix.studio.uiframework.support.builder";
    
    /**
     * The classpath container which should be added to refer the Tau SDK
     */
    public static final IPath CONTAINER_PATH = new Path("com.mitetix.studio.uiframework.support.project.TauLibrary");

    /**
     * Published layout: each application goes under apps/<project name>, and the shared library
     * goes under lib.
     */
    public static final String APPS_FOLDER = "apps";
    public static final String CONFIG_JSON = "config.json";
    public static final String SCENE_FILE_EXTENSTION = ".scene";
    public static final String JS_FILE_EXTENSIONS = ".js";
    public static final String LIB_FOLDER = "lib";
    public static final String EMULATOR_FOLDER = "Emulator";
    /**
     * The id of plugin bundle which contains bundled Tau library Js library
     */
    public static final String TAU_LIBRARY_PLUGIN_ID = "com.mitetix.studio.uiframework.library";
    /**
     * The tau lib path relative to plugin root
     */
    public static final String TAU_JS_LIBRARY_PATH = "tau/lib";
    /**
     * Resolved under the library location, like TAU_JS_LIBRARY_PATH, which it extends.
     */
    public static final String DEFAULT_THEME_PATH="tau/lib/resources/themes/default/tau.css";
    /**
     * The launcher path relative to emulator root
     */
    public static final String LAUNCHER_PATH = "tau/launcher";
    /**
     * the launcher file name
     */
    public static final String LAUNCHER_FILE = "launcher.html";
    public static final String EMULATOR_PLUGIN_ID = "com.mitetix.studio.uiframework.emulator";
    /**
     * The emulator path relative to plug root
     */
    public static final String EMULATOR_PATH = "Emulator";
    public static final String EMULATOR_FILE = "Emulator.html";
    /**
     * The relative path of project dashboard content inside dashboard plugin
     */
    public static final String TEMPLATES_PROJECT_DASHBOARD_CONTENT = "templates/project/dashboard/content";
    /**
     * Leading slash: resolved from the bundle root, not relative like the content path above.
     */
    public static final String TEMPLATES_PROJECT_DASHBOARD_TEMPLATE_CONFIG_JSON = "/templates/project/dashboard/template/config.json";
    /**
     * Theme names offered for config.json; "default" matches the folder in DEFAULT_THEME_PATH.
     */
    public static final String[] THEME_NAMES=new String []{"default","ios"};
    /**
     * The config path relative to emulator
     */
    public static final String DEFAULT_CONFIG_PATH = "tau/config";
}
