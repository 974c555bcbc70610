/*
 * Manages the plug-in life cycle by keeping a static reference to the running instance between
 * start and stop. Static helpers use that reference to write statuses to the plug-in log and to
 * load images from the bundle's icons folder, caching them in the image registry. Every logging
 * and image helper calls getDefault(), so they work only after start has run and before stop has
 * run.
 */
package com.mitetix.studio.sse.plugin;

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
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.mitetix.studio.sse";

	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The instance is published only after super.start succeeds; until then getDefault()
		// returns null.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The reference is cleared before super.stop, so any later static log or image call
		// dereferences null and throws NullPointerException.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	// ---------------- logging methods ------------------//

	/**
	 * logging with a Throwable
	 */
	public static void logError(Throwable e) {
		// The log message is the throwable's localized message, which may be null for exceptions
		// created without one.
		logError(e.getLocalizedMessage(), e);
	}

	/**
	 * simple message logging
	 */
	public static void logError(String message) {
		log(IStatus.ERROR, message, null);
	}

	public static void logError(String message, Throwable e) {
		log(IStatus.ERROR, message, e);
	}

	public static void log(int severity, String message) {
		log(severity, message, null);
	}

	public static void log(int severity, String message, Throwable e) {
		// All logging overloads end here; the status code is always 0, and the throwable may be
		// null.
		getDefault().getLog().log(new Status(severity, PLUGIN_ID, 0, message, e));
	}

	public static IStatus createErrorStatus(String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message);
	}

	public static IStatus createErrorStatus(String message, Throwable e) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message, e);
	}

	// ---------------- image using methods ------------------//

	public static ImageDescriptor getImageDescriptor(String name) {
		ImageRegistry images = getDefault().getImageRegistry();
		ImageDescriptor id = images.getDescriptor(name);
		// On the first request for a name, the descriptor is built from the icons/ folder and
		// stored, so later calls return the cached descriptor.
		if (id == null) {
			id = imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + name);
			images.put(name, id);
		}
		return id;
	}

	public static Image getImage(String name) {
		ImageRegistry imageRegistry = getDefault().getImageRegistry();
		Image image = imageRegistry.get(name);
		if (image != null) {
			return image;
		}
		try {
			URL url = getDefault().getBundle().getEntry("icons/" + name);
			if (url == null) {
				// A fresh RuntimeException is passed only so the log entry carries the caller's
				// stack trace. Nothing is cached, so a later call for the same name tries again.
				logError("unable to load image with name: " + name, new RuntimeException());
				return null;
			}
			try (InputStream in = url.openStream()) {
				// The image is created with a null device, and try-with-resources closes the
				// stream once the image data is read.
				image = new Image(null, in);
			}
		} catch (IOException e) {
			logError("unable to load image with name: " + name, e);
			return null;
		}
		// The image is cached under its name, so later calls return this same Image instance.
		imageRegistry.put(name, image);
		return image;
	}

}
