/*
 * SWT group that binds the application fields to a TauAppData in both directions. One shared
 * listener on every field copies all fields into the data and then forwards a ModifyEvent to the
 * single registered listener. updateFields copies the data back into the widgets, with the
 * updating flag keeping those programmatic changes from being stored and reported. Validation
 * reads the widgets, not the data.
 */
package com.mitetix.studio.uiframework.support.project;

import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.util.TauProjectUtil;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * The application fields (name when asked for, title, version, vendor, theme); every edit is
 * written into the {@link TauAppData} before the modify listener hears of it.
 */
public class AppInfoBlock extends Group {
	/**
	 * The caller's object, not a copy; the block writes into the same data its page uses.
	 */
	private TauAppData data;
	/**
	 * Null when the block is made without the name field, so every use checks it first.
	 */
	private Text appName;
	private Text title;
	private Text version;
	private Text vendor;
	private Combo theme;
	private ModifyListener modifyListener;
	/**
	 * Names the new name must not match; empty until set, so until then the duplicate check always
	 * passes.
	 */
	private List<String> existsAppNames = Collections.emptyList();
	/**
	 * True only during updateFields, so widget events it causes are ignored.
	 */
	private boolean updating;

	private Listener listener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			if (updating) {
				return;
			}
			// Every field is written on each edit, not just the one that changed.
			storeFields();
			if (modifyListener != null) {
				// The untyped event is wrapped so listeners get the ModifyListener form.
				modifyListener.modifyText(new ModifyEvent(event));
			}
		}
	};

	public AppInfoBlock(Composite parent, TauAppData data, boolean showAppName) {
		super(parent, SWT.NONE);
		this.data = data;
		setLayout(new GridLayout(2, false));
		if (showAppName) {
			appName = createText("Name:");
		}
		title = createText("Title:");
		version = createText("Version:");
		vendor = createText("Vendor:");
		new Label(this, SWT.NONE).setText("Theme:");
		// Read-only, so the user can only pick one of the theme names.
		theme = new Combo(this, SWT.READ_ONLY);
		theme.setItems(Constants.THEME_NAMES);
		theme.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Run before the combo listeners are added; the text listeners already exist, but the
		// updating flag silences them.
		updateFields();
		theme.addListener(SWT.Selection, listener);
		// Both kinds are heard, so a theme change from the keyboard or the mouse is stored.
		theme.addListener(SWT.Modify, listener);
	}

	private Text createText(String label) {
		new Label(this, SWT.NONE).setText(label);
		Text text = new Text(this, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.addListener(SWT.Modify, listener);
		return text;
	}

	private void storeFields() {
		if (appName != null) {
			// Values are stored trimmed, the same way validation reads them.
			data.setAppName(appName.getText().trim());
		}
		data.setAppTitle(title.getText().trim());
		data.setAppVersion(version.getText().trim());
		data.setAppVendor(vendor.getText().trim());
		// With no selection the data keeps its earlier theme.
		if (theme.getSelectionIndex() != -1) {
			data.setAppTheme(theme.getText());
		}
	}

	/**
	 * Shows the values held by the data again.
	 */
	public void updateFields() {
		updating = true;
		if (appName != null) {
			appName.setText(nonNull(data.getAppName()));
		}
		title.setText(nonNull(data.getAppTitle()));
		version.setText(nonNull(data.getAppVersion()));
		vendor.setText(nonNull(data.getAppVendor()));
		// A null or unknown theme gives indexOf -1, and max turns that into 0, so the first theme
		// shows; the data keeps its own value until the next edit stores fields.
		theme.select(Math.max(0, theme.indexOf(nonNull(data.getAppTheme()))));
		updating = false;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	public void setModifyListener(ModifyListener modifyListener) {
		this.modifyListener = modifyListener;
	}

	public void setExistsAppNames(List<String> existsAppNames) {
		this.existsAppNames = existsAppNames;
	}

	/**
	 * The first problem of the fields, or null when they are valid.
	 */
	public String getValidationError() {
		// The name is checked only when the field is shown, in the order empty, allowed
		// characters, then taken.
		if (appName != null) {
			String name = appName.getText().trim();
			if (name.length() == 0) {
				return "Enter an application name.";
			}
			if (!TauProjectUtil.isValidApplicationName(name)) {
				return "The application name may hold only letters, digits and underscores.";
			}
			// List.contains uses equals, so the match is exact and case-sensitive.
			if (existsAppNames.contains(name)) {
				return "An application named '" + name + "' already exists.";
			}
		}
		if (title.getText().trim().length() == 0) {
			return "Enter an application title.";
		}
		if (version.getText().trim().length() == 0) {
			return "Enter an application version.";
		}
		// Vendor and theme are not required.
		return null;
	}

	/**
	 * The name field; null when the block was made without it.
	 */
	public Text getAppName() {
		return appName;
	}

	@Override
	protected void checkSubclass() {
		// Group is meant to be used as is; this subclass only adds child fields.
	}
}
