/*
 * Keeps the bundle's running instance from start to stop, so the static helpers can write error
 * and other statuses to its log under PLUGIN_ID.
 */
package com.mitetix.studio.common.plugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator of the common bundle; the static logging helpers go through getDefault().
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.mitetix.studio.common";
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static void logError(Throwable e) {
		// The status message is the throwable's localized message, which may be null.
		logError(e.getLocalizedMessage(), e);
	}

	public static void logError(String message, Throwable e) {
		log(IStatus.ERROR, message, e);
	}

	public static void log(int severity, String message, Throwable e) {
		// The helpers need the bundle started: before start or after stop, getDefault() returns
		// null.
		getDefault().getLog().log(new Status(severity, PLUGIN_ID, Status.OK, message, e));
	}
}
