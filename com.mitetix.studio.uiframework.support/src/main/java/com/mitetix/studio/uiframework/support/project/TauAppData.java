/*
 * Holds the values a new application is created with, as mutable fields with defaults and plain
 * accessors. SetupTauProjectOperation reads the template from it and passes the whole object to
 * that template's execute.
 */
package com.mitetix.studio.uiframework.support.project;

import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.project.template.TauProjectTemplate;

/**
 * What the wizard pages collect about a new application; the template renders these values.
 */
public class TauAppData {
	/**
	 * No default, so this stays null until the wizard sets it.
	 */
	private String appName;
	private String appTitle = "";
	private String appVersion = "1.0.0";
	private String appVendor = "";
	/**
	 * Defaults to the first entry of Constants.THEME_NAMES.
	 */
	private String appTheme = Constants.THEME_NAMES[0];
	/**
	 * Null until set, yet SetupTauProjectOperation.run calls execute on it directly, so the wizard
	 * must set a template before that run.
	 */
	private TauProjectTemplate projectTemplate;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppVendor() {
		return appVendor;
	}

	public void setAppVendor(String appVendor) {
		this.appVendor = appVendor;
	}

	public String getAppTheme() {
		return appTheme;
	}

	public void setAppTheme(String appTheme) {
		this.appTheme = appTheme;
	}

	public TauProjectTemplate getProjectTemplate() {
		return projectTemplate;
	}

	public void setProjectTemplate(TauProjectTemplate projectTemplate) {
		this.projectTemplate = projectTemplate;
	}
}
