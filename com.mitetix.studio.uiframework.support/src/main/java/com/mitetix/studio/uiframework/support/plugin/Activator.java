/*
 * Keeps the running plug-in in a static field from start to stop. Static helpers log under the
 * support plug-in ID and load images from the bundle's icons folder, caching them in the plug-in's
 * image registry. Every helper goes through getDefault, so it needs the plug-in started.
 */
package com.mitetix.studio.uiframework.support.plugin;

import com.mitetix.studio.uiframework.support.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator of the TAU support bundle; images are read from "icons/" plus the given name.
 */
public class Activator extends AbstractUIPlugin {

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Published only after super.start has finished.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass shuts down, so the static helpers stop reaching a plug-in
		// that is stopping.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static void logError(Throwable e) {
		// The localized message can be null for exceptions without one.
		log(IStatus.ERROR, e.getLocalizedMessage(), e);
	}

	public static void log(int severity, String message, Throwable e) {
		getDefault().getLog().log(new Status(severity, Constants.TAU_SUPPORT_PLUGIN_ID, IStatus.OK, message, e));
	}

	public static ImageDescriptor getImageDescriptor(String name) {
		ImageRegistry images = getDefault().getImageRegistry();
		ImageDescriptor id = images.getDescriptor(name);
		if (id == null) {
			// Cached under the bare name, so later calls return the same descriptor.
			id = imageDescriptorFromPlugin(Constants.TAU_SUPPORT_PLUGIN_ID, "icons/" + name);
			images.put(name, id);
		}
		return id;
	}

	/**
	 * Images share the registry with getImageDescriptor, so a name is used for one or the other.
	 */
	public static Image getImage(String name) {
		ImageRegistry imageRegistry = getDefault().getImageRegistry();
		Image image = imageRegistry.get(name);
		if (image != null) {
			return image;
		}
		// The path is relative to the bundle root; a missing entry is logged and not cached, so a
		// later call tries again.
		URL url = getDefault().getBundle().getEntry("icons/" + name);
		if (url == null) {
			log(IStatus.ERROR, "unable to load image with name: " + name, null);
			return null;
		}
		try (InputStream in = url.openStream()) {
			// Once it is put in the registry, the registry owns the image, and callers must not
			// dispose it.
			image = new Image(null, in);
		} catch (IOException e) {
			log(IStatus.ERROR, "unable to load image with name: " + name, e);
			// Failed loads aren't cached either.
			return null;
		}
		imageRegistry.put(name, image);
		return image;
	}
}
