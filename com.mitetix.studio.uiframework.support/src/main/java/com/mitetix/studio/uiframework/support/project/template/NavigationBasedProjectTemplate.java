/*
 * Defines the navigation-based application template: it points the shared generator at this
 * plugin's bundle, a navigation content folder to copy, and three templates rendered to
 * config.json, default.js and main.js at the project root.
 */
package com.mitetix.studio.uiframework.support.project.template;

import com.mitetix.studio.uiframework.support.plugin.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;

public class NavigationBasedProjectTemplate extends DefaultTauProjectTemplate {
	private static final String LABEL = "Naviagtion based";
	private static final String DESCRIPTION = "<p><b>Create navigation based application</b></p>"
			+ "<p>Create navigation based application</p>";
	private static final Image IMAGE = Activator
			.getImage("obj16/navigation_based_application.gif");

	public NavigationBasedProjectTemplate() {
		super(LABEL, IMAGE, DESCRIPTION);
		setBundle(Activator.getDefault().getBundle());
		setTemplateFolderPath("templates/application/navigation/content");
		// Keys are template paths inside the bundle; values are target paths relative to the
		// container passed to execute.
		Map<String, String> templateFiles = new HashMap<String, String>() {
			{
				put("templates/application/navigation/template/config.json",
						"config.json");
				put("templates/application/navigation/template/default.js",
						"default.js");
				put("templates/application/navigation/template/main.js",
						"main.js");
			}
		};
		setTemplateFiles(templateFiles);
	}

	/**
	 * Reports default.scene, not main.scene, as the main scene.
	 */
	@Override
	public IPath getMainScenePath() {
		return new Path("/default.scene");
	}
}
