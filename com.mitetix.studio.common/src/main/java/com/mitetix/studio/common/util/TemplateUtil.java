/*
 * Loads template text from a bundle resource or an input stream and expands its variables from a
 * map of names to values. The bundle overload opens the resource and passes the stream to the
 * stream overload, which reads it as UTF-8 into an unnamed Template. Evaluation builds a fresh
 * context type holding one resolver per map entry, evaluates the template against an empty
 * document and returns the expanded string, or null when evaluation fails and the error has been
 * logged.
 */
package com.mitetix.studio.common.util;

import com.google.common.base.Charsets;
import com.mitetix.studio.common.plugin.Activator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateVariableResolver;
import org.osgi.framework.Bundle;

public class TemplateUtil {

	public static Template getTemplate(Bundle bundle, String templatePath) {
		InputStream in = null;

		try {
			// getResource gives null for a missing path; null is then returned as for a read failure.
			URL url = bundle.getResource(templatePath);
			if (url == null)
				return null;
			in = url.openStream();
			return getTemplate(in);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// A failure while closing is swallowed, so it cannot replace the template already
			// chosen as the return value.
			try {
				if (in != null)
					in.close();
			} catch (IOException ignore) {
			}
		}
		// Reached when reading fails with an IOException.
		return null;
	}

	public static Template getTemplate(InputStream inputStream) {
		String pattern = IOUtil.readString(inputStream, Charsets.UTF_8.name());
		// Name, description and context id are empty and auto-insert is off, because only the
		// pattern is used when evaluating.
		return new Template("", "", "", pattern, false);
	}

	public static String evalute(String pattern, Map<String, String> variables) {
		Template template = new Template("", "", "", pattern, false);
		return evaluate(template, variables);
	}

	public static String evaluate(Template template, Map<String, String> variables) {
		TemplateVariableResolver[] variableResolvers = createTemplateVariableResolvers(variables);
		return evaluate(template, variableResolvers);
	}

	public static String evaluate(Template template, TemplateVariableResolver... variableResolvers) {
		TemplateContextType contextType = new TemplateContextType();
		// A null resolver array leaves the context type with no resolvers added.
		if (variableResolvers != null) {
			for (TemplateVariableResolver variableResolver : variableResolvers) {
				contextType.addResolver(variableResolver);
			}
		}

		// The empty document at offset 0 and length 0 only serves as the evaluation context. The
		// expanded text is read from the returned buffer, not from this document.
		DocumentTemplateContext templateContext = new DocumentTemplateContext(contextType, new Document(), 0, 0);

		String evaluatedpattern = null;
		try {
			evaluatedpattern = templateContext.evaluate(template).getString();
		} catch (BadLocationException e) {
			Activator.logError("Error occurred while evaluating template.", e);
		} catch (TemplateException e) {
			Activator.logError("Error occurred while evaluating template.", e);
		}
		// Stays null when either exception was caught and logged.
		return evaluatedpattern;
	}

	public static TemplateVariableResolver[] createTemplateVariableResolvers(Map<String, String> variables) {

		List<TemplateVariableResolver> variableResolvers = new ArrayList<TemplateVariableResolver>();
		// Each entry becomes a resolver whose type is the key and which always yields the value.
		// For example, {"name" -> "Foo"} makes ${name} expand to Foo.
		for (Map.Entry<String, String> entry : variables.entrySet()) {
			variableResolvers.add(new SimpleTemplateVariableResolver(entry.getKey(), entry.getValue()));
		}
		return variableResolvers.toArray(new TemplateVariableResolver[variableResolvers.size()]);
	}
}
