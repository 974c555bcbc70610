package com.mitetix.studio.uiframework.debug.ui;

import com.mitetix.studio.uiframework.debug.DebugUtils;
import com.mitetix.studio.uiframework.debug.TauDebugPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * 
 * This class represents a preference page that is contributed to the
 * Preferences dialog.
 * 
 * This page is used to edit preferences for the Mobello plug-in.
 * 
 */

public class TauDebugPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

  public TauDebugPreferencePage() {
    // GRID layout places each label and its text field in the same row.
    super(FieldEditorPreferencePage.GRID);
    setPreferenceStore(TauDebugPlugin.getDefault().getPreferenceStore());
    setDescription("Mobello Application run/debug settings");
  }

  /**
   * 
   * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
   */
  @Override
  public void init(IWorkbench workbench) {
    // nothing to do
  }

  @Override
  protected void createFieldEditors() {
    // The key names must match what the launch code reads for the debug and web server ports.
    IntegerFieldEditor debugPortField =
        new IntegerFieldEditor(DebugUtils.PREF_DEBUG_PORT, "Debug Port: ", getFieldEditorParent());
    // Restricted to the valid TCP port range, since 0 and values above 65535 cannot be bound.
    debugPortField.setValidRange(1, 65535);
    addField(debugPortField);


    IntegerFieldEditor webServerPortField =
        new IntegerFieldEditor(DebugUtils.PREF_WEBSERVER_PORT, "Web Server Port: ", getFieldEditorParent());
    webServerPortField.setValidRange(1, 65535);
    addField(webServerPortField);
  }
}
