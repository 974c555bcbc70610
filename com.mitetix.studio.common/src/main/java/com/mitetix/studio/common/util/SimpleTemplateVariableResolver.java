package com.mitetix.studio.common.util;

import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateVariableResolver;

/**
 * Template variable that always resolves to one fixed string, which can be changed between
 * evaluations.
 */
public class SimpleTemplateVariableResolver extends TemplateVariableResolver {

	/** The evaluation string. */
	private String fEvaluationString;

	/**
	 * Creates a variable resolver. The variable resolves to the evaluation
	 * string set in this constructor.
	 * 
	 * @param key
	 *            The variable type.
	 * @param evaluationString
	 *            The string the variable resolves to.
	 */
	public SimpleTemplateVariableResolver(String key, String evaluationString) {
		// The description is empty; the value comes only from the evaluation string.
		super(key, "");
		fEvaluationString = evaluationString;
	}

	public final void setEvaluationString(String evaluationString) {
		fEvaluationString = evaluationString;
	}

	/**
	 * {@inheritDoc}
	 */
	protected String resolve(TemplateContext context) {
		return fEvaluationString;
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean isUnambiguous(TemplateContext context) {
		// Reporting true means the template treats the value as final and does not offer it as a
		// linked edit.
		return true;
	}
}
