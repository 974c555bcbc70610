/*
 * Defines the tab bar application template: it points the shared generator at this plugin's
 * bundle, a tab_bar content folder to copy, and three templates rendered to config.json,
 * default.js and main.js at the project root.
 */
package com.mitetix.studio.uiframework.support.project.template;

import com.mitetix.studio.uiframework.support.plugin.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;

public class TabBarProjectTemplate extends DefaultTauProjectTemplate {
	private static final String LABEL = "Tab bar";
	private static final String DESCRIPTION = "<p><b>Create tab bar application</b></p>"
			+ "<p>Create tab bar application</p>";
	private static final Image IMAGE = Activator
			.getImage("obj16/tab_bar_application.gif");

	public TabBarProjectTemplate() {
		super(LABEL, IMAGE, DESCRIPTION);
		setBundle(Activator.getDefault().getBundle());
		setTemplateFolderPath("templates/application/tab_bar/content");
		// Same target files as the navigation template, but rendered from the tab_bar template
		// folder.
		Map<String, String> templateFiles = new HashMap<String, String>() {
			{
				put("templates/application/tab_bar/template/config.json",
						"config.json");
				put("templates/application/tab_bar/template/default.js",
						"default.js");
				put("templates/application/tab_bar/template/main.js", "main.js");
			}
		};
		setTemplateFiles(templateFiles);
	}

	/**
	 * Like the navigation template, reports default.scene as the main scene.
	 */
	@Override
	public IPath getMainScenePath() {
		return new Path("/default.scene");
	}
}
