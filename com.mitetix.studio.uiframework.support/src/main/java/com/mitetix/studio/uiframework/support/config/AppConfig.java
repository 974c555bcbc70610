/*
 * Reads the application's config.json lazily and caches the parsed object, which supplies the
 * theme. The constructor registers the instance for that file with ResourceChangeListener. Any
 * change to the file clears the cache and notifies the registered AppConfigChangeListeners, so the
 * next getTheme call parses the current contents.
 */
package com.mitetix.studio.uiframework.support.config;

import com.google.common.base.Charsets;
import com.mitetix.studio.common.util.IOUtil;
import com.mitetix.studio.common.util.ResourceChangeListener;
import com.mitetix.studio.common.util.TemplateUtil;
import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.plugin.Activator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the application configuration data object
 */
public class AppConfig implements ResourceChangeListener.Listener {
    /**
     * Null until the first successful parse and again after a change; a missing or unparsable file
     * also leaves it null, so each getTheme call tries parsing again.
     */
    private JSONObject object;
    /**
     * The config.json file under the application
     */
    private IFile configJson;
    private List<AppConfigChangeListener> appConfigChangeListeners = new ArrayList<AppConfigChangeListener>();

    public static interface AppConfigChangeListener {
        public void configChanged();
    }

    public AppConfig(IContainer appRoot) {
        this.configJson = appRoot.getFile(new Path(Constants.CONFIG_JSON));
        ResourceChangeListener.instance().addListener(configJson, this);

    }

    /**
     * Returns null when the file is missing or unparsable, when the "theme" key is absent, or when
     * its value is JSON null; org.json's isNull covers both of the last two. Any other
     * JSONException is logged and also gives null.
     */
    public String getTheme() {
        if (object == null) {
            object = parse();
        }
        if (object == null) {
            return null;
        }
        try {
            if (object.isNull("theme")) {
                return null;
            }
            return object.getString("theme");
        } catch (JSONException e) {
            Activator.logError(e);
        }
        return null;

    }

    private JSONObject parse() {
        if (!configJson.exists()) {
            return null;
        }
        try {
            // a sample content { "theme": "ios","stage":{ "width": 320, "height": 480 } }
            InputStream stream = configJson.getContents();
            String content = IOUtil.readString(stream, Charsets.UTF_8.name());
            // Keeps only the text from the first "{" through the last "}", so "var c =
            // {"theme":"ios"};" becomes {"theme":"ios"}. With no braces, start is -1 and substring
            // throws; the catch below logs it and returns null.
            int start = content.indexOf("{");
            int end = content.lastIndexOf("}") + 1;
            content = content.substring(start, end);
            // Template evaluation runs with the ${apps} placeholder mapped to an empty string
            // before the text is parsed as JSON.
            content = TemplateUtil.evalute(content, new HashMap<String, String>() {
                {
                    put("${apps}", "");
                }
            });
            return new JSONObject(content);
        } catch (Throwable e) {
            Activator.logError(e);
        }
        return null;
    }

    /**
     * Every delta kind, deletion included, drops the cache before listeners run, so a listener
     * that calls getTheme sees fresh data.
     */
    public void resourceChanged(IResource resource, int deltaKind) {
        object = null;
        for (AppConfigChangeListener listener : appConfigChangeListeners) {
            listener.configChanged();
        }
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice; removal takes out one
     * occurrence.
     */
    public void addConfigChangeListener(final AppConfigChangeListener configChangeListener) {
        this.appConfigChangeListeners.add(configChangeListener);
    }

    public void removeAppConfigChangeListenr(final AppConfigChangeListener appConfigChangeListener) {
        this.appConfigChangeListeners.remove(appConfigChangeListener);
    }
}
