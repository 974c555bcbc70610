package com.mitetix.studio.common.util;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class ExtensionPointUtil {

	/**
	 * Every configuration element contributed to the extension point pluginId.extensionPointId.
	 */
	public static IConfigurationElement[] getConfigurationElements(String pluginId, String extensionPointId) {
		// An empty array when nothing is contributed or the extension point does not exist.
		return Platform.getExtensionRegistry().getConfigurationElementsFor(pluginId, extensionPointId);
	}
}
