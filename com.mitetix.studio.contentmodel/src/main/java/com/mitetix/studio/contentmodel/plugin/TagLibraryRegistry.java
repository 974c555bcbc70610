/*
 * Builds one table from namespace to tag library: the HTML and HTML5 libraries go in first, then
 * each contribution to this plug-in's TagLibrary extension point is read from a file in its bundle
 * through TagLibraryFactory and stored under the namespace that library declares. Because
 * contributions are put after the HTML entries, a contributed library with the same namespace
 * replaces the built-in one, and a later contribution replaces an earlier one. Callers then look
 * libraries up by namespace through get.
 */
package com.mitetix.studio.contentmodel.plugin;

import com.mitetix.studio.common.util.ExtensionPointUtil;
import com.mitetix.studio.common.util.MessageDialogUtil;
import com.mitetix.studio.contentmodel.NamespaceConstants;
import com.mitetix.studio.contentmodel.html.HTMLTagLibrary;
import com.mitetix.studio.contentmodel.taglib.TagLibrary;
import com.mitetix.studio.contentmodel.taglib.TagLibraryFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class TagLibraryRegistry {

  /**
   * Created eagerly during class initialization, so all extension files are read the first time
   * this class is touched; the public constructor would read them all again for each new object.
   */
  private static TagLibraryRegistry instance = new TagLibraryRegistry();

  public static TagLibraryRegistry instance() {
    return instance;
  }

  private static final String EXTENSION_ID = "TagLibrary";

  private Map<String, TagLibrary> taglibsByNamespace;

  public TagLibraryRegistry() {
    taglibsByNamespace = new HashMap<String, TagLibrary>();
    initHTMLTagLibrary();
    load();
  }

  private void initHTMLTagLibrary() {
    taglibsByNamespace.put(NamespaceConstants.HTML, HTMLTagLibrary.HTML);
    taglibsByNamespace.put(NamespaceConstants.HTML5, HTMLTagLibrary.HTML5);
  }

  private void load() {
    for (IConfigurationElement element : ExtensionPointUtil.getConfigurationElements(
        Activator.PLUGIN_ID, EXTENSION_ID)) {
      // The file attribute is a path inside the contributing bundle, and the contributor's name is
      // used as that bundle's symbolic name.
      String file = element.getAttribute("file");
      String bundleId = element.getContributor().getName();

      Bundle bundle = Platform.getBundle(bundleId);
      // A missing file attribute or resource gives a null url; that contribution is logged and
      // skipped.
      URL url = file == null ? null : FileLocator.find(bundle, new Path(file), null);
      if (url == null) {
        Activator.logError("Tag library file not found: " + file + " in " + bundleId);
        continue;
      }
      // Each failure is logged and reported in an error dialog, and the loop goes on with the next
      // contribution, so one bad file does not stop the others from loading.
      try {
        TagLibrary library = TagLibraryFactory.create(url.toURI());
        taglibsByNamespace.put(library.getNamespace(), library);
      } catch (URISyntaxException e) {
        Activator.logError(e);
        MessageDialogUtil.openError("Error occurred while loading file: " + url);
      } catch (IOException e) {
        Activator.logError(e);
        try {
          // Converts the bundle URL to a local file URL only so the dialog can show a readable
          // location; if that also fails, only a stack trace is printed.
          URL fileUrl = FileLocator.resolve(FileLocator.toFileURL(url));
          MessageDialogUtil.openError("Error occurred while loading file: " + fileUrl);
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns null for a namespace that no library declared, including null.
   */
  public TagLibrary get(String namespace) {
    return taglibsByNamespace.get(namespace);
  }
}
