/*
 * Drives the debug preference page inside a real preference dialog. It checks the default ports
 * shown, that out-of-range debug ports make the page invalid, and that accepted values reach
 * DebugUtils and the embedded web server. tearDown stops the web server the test starts and resets
 * both port preferences, so later tests see the defaults again.
 */
package com.mitetix.studio.tests.debug;

import static com.mitetix.studio.tests.debug.DebugTestUtil.*;
import static org.junit.Assert.*;

import com.mitetix.studio.uiframework.debug.DebugUtils;
import com.mitetix.studio.uiframework.debug.TauDebugPlugin;
import com.mitetix.studio.uiframework.debug.core.launch.EmbeddedWebServer;
import com.mitetix.studio.uiframework.debug.ui.TauDebugPreferencePage;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

public class TauDebugPreferencePageTest {

	@After
	public void tearDown() {
		EmbeddedWebServer.instance().stop();
		IPreferenceStore store = TauDebugPlugin.getDefault().getPreferenceStore();
		store.setToDefault("PREF_DEBUG_PORT");
		store.setToDefault("PREF_WEBSERVER_PORT");
	}

	@Test
	public void pageShowsDefaultsRefusesBadPortsAndKeepsChanges() throws Exception {
		ui(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
					"com.mitetix.studio.uiframework.debug.preferencePage", null, null);
			// Without this, open would run the dialog's event loop and the rest of the lambda
			// would wait until the dialog closed.
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				TauDebugPreferencePage page = (TauDebugPreferencePage) dialog.getSelectedPage();
				// The first Text is the debug port field and the second the web server port field.
				List<Text> texts = find(page.getControl(), Text.class);
				assertEquals("9222", texts.get(0).getText());
				assertEquals("8080", texts.get(1).getText());
				// 0 and 70000 must both be refused; 70000 is beyond 65535, the largest TCP port.
				type(texts.get(0), "0");
				assertFalse(page.isValid());
				type(texts.get(0), "70000");
				assertFalse(page.isValid());
				type(texts.get(0), "9333");
				type(texts.get(1), "8093");
				assertTrue(page.isValid());
				// performOk stores the values; the asserts after the dialog closes read them back
				// through the plugin's own API.
				assertTrue(page.performOk());
			} finally {
				dialog.close();
			}
		});
		assertEquals(9333, DebugUtils.getDebugPort());
		// The server is started only after the change, so it must pick up the new port when it
		// starts.
		EmbeddedWebServer.instance().start();
		assertEquals(8093, EmbeddedWebServer.instance().getPort());
	}

	/** Sets the text as typing does; the field editors validate on key release. */
	private static void type(Text text, String value) {
		text.setText(value);
		text.notifyListeners(SWT.KeyUp, new Event());
	}
}
