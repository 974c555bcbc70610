/*
 * Defines the scene-based application template: it points the shared generator at this plugin's
 * bundle, a scene content folder to copy, and two templates rendered to config.json and main.js at
 * the project root.
 */
package com.mitetix.studio.uiframework.support.project.template;

import com.mitetix.studio.uiframework.support.plugin.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;

public class SceneBasedProjectTemplate extends DefaultTauProjectTemplate {
	private static final String LABEL = "Scene based";
	private static final String DESCRIPTION = "<p><b>Create scene based application</b></p>"
			+ "<p>Create scene based application</p>";
	private static final Image IMAGE = Activator
			.getImage("obj16/scene_based_application.gif");

	public SceneBasedProjectTemplate() {
		super(LABEL, IMAGE, DESCRIPTION);
		setBundle(Activator.getDefault().getBundle());
		setTemplateFolderPath("templates/application/scene/content");
		// Unlike the navigation and tab bar templates, no default.js is generated here.
		Map<String, String> templateFiles = new HashMap<String, String>() {
			{
				put("templates/application/scene/template/config.json",
						"config.json");
				put("templates/application/scene/template/main.js", "main.js");
			}
		};
		setTemplateFiles(templateFiles);
	}

	/**
	 * Here the main scene is main.scene rather than default.scene.
	 */
	@Override
	public IPath getMainScenePath() {
		return new Path("/main.scene");
	}
}
