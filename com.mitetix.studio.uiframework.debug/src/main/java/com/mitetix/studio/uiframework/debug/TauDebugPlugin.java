/*
 * Plug-in activator that keeps its running instance for getDefault, null before start and after
 * stop.
 */
package com.mitetix.studio.uiframework.debug;

import com.mitetix.studio.uiframework.debug.core.launch.EmbeddedWebServer;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the TAU run/debug plug-in; holds its preference store.
 */
public class TauDebugPlugin extends AbstractUIPlugin {

  public static final String PLUGIN_ID = "com.mitetix.studio.uiframework.debug";

  private static TauDebugPlugin plugin;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // Stops the shared web server, which also forgets its modules, before the plug-in goes away.
    EmbeddedWebServer.instance().stop();
    plugin = null;
    super.stop(context);
  }

  public static TauDebugPlugin getDefault() {
    return plugin;
  }
}
