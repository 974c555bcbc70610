package com.mitetix.studio.uiframework.support.lib;

import com.mitetix.studio.uiframework.support.Constants;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * File-system locations of the TAU JavaScript library bundled in the library plug-in.
 */
public class TauLibraryUtil {

    public static IPath getLibLocation() throws IOException {
        return getLocation(Constants.TAU_JS_LIBRARY_PATH);
    }

    public static String getLauncherPath() throws IOException {
        // Returned as a string, so callers append "/" and a file name.
        return getLocation(Constants.LAUNCHER_PATH).toString();
    }

    /**
     * A folder of a jarred bundle is extracted by the framework, so the path is always a real
     * folder.
     */
    private static IPath getLocation(String path) throws IOException {
        Bundle bundle = Platform.getBundle(Constants.TAU_LIBRARY_PLUGIN_ID);
        // Both lookups fail with IOException, so publishing stops when the library plug-in is
        // absent.
        if (bundle == null) {
            throw new IOException("Bundle " + Constants.TAU_LIBRARY_PLUGIN_ID + " is not installed");
        }
        // A null override map means the path is looked up as written, without variable
        // substitution.
        URL url = FileLocator.find(bundle, new Path(path), null);
        if (url == null) {
            throw new IOException(path + " not found in bundle " + Constants.TAU_LIBRARY_PLUGIN_ID);
        }
        // The file URL path is turned into an absolute path in platform form.
        return new Path(new File(FileLocator.toFileURL(url).getPath()).getAbsolutePath());
    }
}
