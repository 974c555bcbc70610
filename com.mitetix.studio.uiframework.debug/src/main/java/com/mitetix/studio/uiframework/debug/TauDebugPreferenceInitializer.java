/*
 * Sets the defaults of the two TAU port preferences.
 */
package com.mitetix.studio.uiframework.debug;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Default ports of the TAU run/debug preferences.
 */
public class TauDebugPreferenceInitializer extends AbstractPreferenceInitializer {

  @Override
  public void initializeDefaultPreferences() {
    IPreferenceStore store = TauDebugPlugin.getDefault().getPreferenceStore();
    // setDefault leaves any value the user stored in effect.
    store.setDefault(DebugUtils.PREF_DEBUG_PORT, 9222);
    store.setDefault(DebugUtils.PREF_WEBSERVER_PORT, 8080);
  }
}
