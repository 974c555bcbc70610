package com.mitetix.studio.contentmodel.plugin;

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
 * Plug-in activator; the static logging and image helpers all go through getDefault(), so they
 * work only between start and stop.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.mitetix.studio.contentmodel";
  private static Activator plugin;
  
  /**
   * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    // Set only after super.start succeeds, so getDefault() stays null if startup fails.
    plugin = this;
  }

  /**
   * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext context) throws Exception {
    // Cleared before super.stop, so static helpers called during shutdown see null instead of a
    // stopping plug-in.
    plugin = null;
    super.stop(context);
  }
  
  public static Activator getDefault() {
    return plugin;
  }
  
  public static void logError(Throwable e) {
    logError(e.getLocalizedMessage(), e);
  }
  
  public static void logError(String message) {
    log(IStatus.ERROR, message, null);
  }

  public static void logError(String message, Throwable e) {
    log(IStatus.ERROR, message, e);
  }

  public static void log(int severity, String message) {
    log(severity, message, null);
  }

  /**
   * Throws NullPointerException if called while the plug-in is not started, because getDefault()
   * is null then.
   */
  public static void log(int severity, String message, Throwable e) {
    getDefault().getLog().log(new Status(severity, PLUGIN_ID, Status.OK, message, e));
  }
  
  public static IStatus createErrorStatus(String message) {
    return new Status(IStatus.ERROR, PLUGIN_ID, message);
  }

  public static IStatus createErrorStatus(String message, Throwable e) {
    return new Status(IStatus.ERROR, PLUGIN_ID, message, e);
  }

  /**
   * Returns the image descriptor for the image file at the given plug-in 
   * relative path.
   *
   * @param name
   *            the path where the image can be found
   * @return the image descriptor
   */
  public static ImageDescriptor getImageDescriptor(String name) {
    // Descriptors are cached under the bare name, while the file is read from "icons/" plus that
    // name.
    ImageRegistry images = getDefault().getImageRegistry();
    //first check if it already exists in the registry and use that
    ImageDescriptor id = images.getDescriptor(name);
    // A missing icon file is not reported here; the descriptor returned for it is stored and
    // reused.
    if (id == null) {
      //ok, it doesn't exist
      id = imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + name);
      //store it at least to avoid next time loading it again and again
      images.put(name, id);
    }
    return id;
  } 
   
  /**
   * Shares the image registry with getImageDescriptor under the same key, so one name should be
   * used for either a descriptor or an image, not both.
   */
  public static Image getImage(String name) {
    ImageRegistry imageRegistry = getDefault().getImageRegistry();
    Image image = imageRegistry.get(name);
    if (image != null) {
      return image;
    }
    try {
      URL url = getDefault().getBundle().getEntry("icons/" + name);
      if (url == null) {
        // The new exception carries only a stack trace showing the caller, since no I/O error
        // exists for a missing entry.
        logError("unable to load image with name: " + name, new RuntimeException());
        return null;
      } else {
        // The stream is closed once read. A null display ties the image to the current display,
        // and the registry disposes of it.
        try (InputStream in = url.openStream()) {
          image = new Image(null, in);
        }
      }
    } catch (IOException e) {
      logError("unable to load image with name: " + name, e);
      return null;
    }
    // Failures are not cached, so a missing image is looked up and logged again on every call.
    imageRegistry.put(name, image);
    return image;
  }
}
