/*
 * Builds a new application's files inside a workspace container in two passes: it first copies a
 * fixed content folder out of a plugin bundle, then renders each configured template with values
 * from the app data and writes it to its target path. Subclasses pass label, image and description
 * to the constructor and call the three setters before execute runs; a setting left null just
 * skips its pass.
 */
package com.mitetix.studio.uiframework.support.project.template;

import com.mitetix.studio.common.util.FileUtil;
import com.mitetix.studio.common.util.TemplateUtil;
import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.project.TauAppData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public abstract class DefaultTauProjectTemplate implements TauProjectTemplate {
	private String label;
	private Image image;
	private String description;
	private String templateFolderPath;
	private Bundle bundle;
	/**
	 * Maps each template path inside the bundle to the path, relative to the root container, of
	 * the file it produces.
	 */
	private Map<String, String> templateFiles;

	public DefaultTauProjectTemplate(String label, Image image,
			String description) {
		this.label = label;
		this.image = image;
		this.description = description;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public void setTemplateFolderPath(String templateFolderPath) {
		this.templateFolderPath = templateFolderPath;
	}

	public void setTemplateFiles(Map<String, String> templateFiles) {
		this.templateFiles = templateFiles;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void execute(IContainer rootContainer, final TauAppData appData)
			throws CoreException {
		// The copy needs both the bundle and the folder path; with either missing, nothing is
		// copied but the template pass still runs.
		if (bundle != null && templateFolderPath != null) {
			FileUtil.copyFolderFromPlugin(templateFolderPath, rootContainer,
					bundle, true);
		}

		if (templateFiles != null) {
			// pkgName is the app name lower-cased, so "MyApp" gives "myapp"; a null app name
			// throws NullPointerException here.
			Map<String, String> map = new HashMap<String, String>() {
				{
					put("title", appData.getAppTitle());
					put("version", appData.getAppVersion());
					put("vendor", appData.getAppVendor());
					put("appName", appData.getAppName());
					put("pkgName", appData.getAppName().toLowerCase());
					put("appTheme", appData.getAppTheme());
				}
			};
			for (Map.Entry<String, String> entry : templateFiles.entrySet()) {
				String templateFilePath = entry.getKey();
				String targetPath = entry.getValue();
				generateFile(bundle, templateFilePath, targetPath,
						rootContainer, map);
			}
		}
	}

	private void generateFile(Bundle source, String templatePath,
			String targetPath, IContainer container, Map templateVariable)
			throws CoreException {
		Template template = TemplateUtil.getTemplate(source, templatePath);
		String content = TemplateUtil.evaluate(template, templateVariable);

		// A template that evaluates to null stops the whole run with a CoreException, and files
		// already written stay in place.
		if (content == null) {
			throw new CoreException(new Status(IStatus.ERROR,
					Constants.TAU_SUPPORT_PLUGIN_ID,
					"unable to load template '" + templatePath + ", from "
							+ Constants.TAU_SUPPORT_PLUGIN_ID));
		}
		
		// create the file.
		IFile file = container.getFile(new Path(targetPath));		
		IContainer parent = file.getParent();
		// A missing parent folder is created first; if that fails, Assert.isTrue throws and ends
		// the run.
		if (parent.getType() == IResource.FOLDER && !parent.exists()) {
			Assert.isTrue(FileUtil.createFolder(parent.getFullPath()),
					"Can't create folder: " + parent);
		}
		
		// Encodes the text with the default charset the workspace reports for the parent folder.
		InputStream inputStream = new ByteArrayInputStream(
				content.getBytes(Charset.forName(parent.getDefaultCharset())));
		// An existing file, such as one just copied from the content folder, is overwritten
		// without keeping local history.
		if (file.exists()) {
			file.setContents(inputStream, true, false, null);
		} else {
			file.create(inputStream, true, null);
		}
	}
}
