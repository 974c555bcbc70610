package com.mitetix.studio.uiframework.support.plugin;

import com.mitetix.studio.uiframework.support.project.template.NavigationBasedProjectTemplate;
import com.mitetix.studio.uiframework.support.project.template.SceneBasedProjectTemplate;
import com.mitetix.studio.uiframework.support.project.template.TabBarProjectTemplate;
import com.mitetix.studio.uiframework.support.project.template.TauProjectTemplate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The project templates offered by the wizards; the first one is the default. Created on first
 * use (a wizard's constructor), when the templates load their images.
 */
public class TauProjectTemplateRegistry {
	/**
	 * Created once by the synchronized instance() and never reset, so the templates and their
	 * images last for the whole session.
	 */
	private static TauProjectTemplateRegistry instance;

	private final List<TauProjectTemplate> templates;

	private TauProjectTemplateRegistry() {
		templates = Collections.unmodifiableList(Arrays.<TauProjectTemplate> asList(
				new SceneBasedProjectTemplate(), new NavigationBasedProjectTemplate(), new TabBarProjectTemplate()));
	}

	public static synchronized TauProjectTemplateRegistry instance() {
		if (instance == null) {
			instance = new TauProjectTemplateRegistry();
		}
		return instance;
	}

	public List<TauProjectTemplate> getTemplates() {
		return templates;
	}

	public TauProjectTemplate getDefaultTemplate() {
		// List order decides the default: the scene-based template, being first.
		return templates.get(0);
	}
}
