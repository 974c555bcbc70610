/*
 * Stand-in for WST CSS UI's InlineStyleContentAssistProcessor (bundle org.eclipse.wst.css.ui),
 * which Debian does not package: proposes CSS property names for the declaration being typed in a
 * style attribute value.
 */
package org.eclipse.wst.css.ui.internal.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;

@SuppressWarnings("restriction")
public class InlineStyleContentAssistProcessor {

	private static final String[] PROPERTIES = { "background", "background-color", "background-image",
			"background-position", "background-repeat", "border", "border-bottom", "border-color", "border-left",
			"border-radius", "border-right", "border-style", "border-top", "border-width", "bottom", "box-shadow",
			"box-sizing", "clear", "color", "cursor", "display", "flex", "float", "font", "font-family", "font-size",
			"font-style", "font-weight", "height", "left", "letter-spacing", "line-height", "list-style", "margin",
			"margin-bottom", "margin-left", "margin-right", "margin-top", "max-height", "max-width", "min-height",
			"min-width", "opacity", "outline", "overflow", "padding", "padding-bottom", "padding-left",
			"padding-right", "padding-top", "position", "right", "text-align", "text-decoration", "text-indent",
			"text-overflow", "text-shadow", "text-transform", "top", "transform", "transition", "vertical-align",
			"visibility", "white-space", "width", "word-wrap", "z-index" };

	private final ITextViewer viewer;

	public InlineStyleContentAssistProcessor(ITextViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * @param offset where the style text starts in the document
	 * @param length how much of it lies before the cursor
	 */
	public List<ICompletionProposal> compute(IDOMAttr attr, int offset, int length) {
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		String typed;
		try {
			typed = viewer.getDocument().get(offset, length);
		} catch (BadLocationException e) {
			return proposals;
		}
		String declaration = typed.substring(typed.lastIndexOf(';') + 1);
		// This stub offers only names from the fixed list and never reads attr, so nothing is
		// proposed once a colon follows the name; WST's processor also proposes property values.
		if (declaration.indexOf(':') >= 0) {
			return proposals;
		}
		String prefix = declaration.trim();
		int begin = offset + length - prefix.length();
		for (String property : PROPERTIES) {
			if (property.startsWith(prefix.toLowerCase())) {
				String replacement = property + ": ";
				proposals.add(new CompletionProposal(replacement, begin, prefix.length(), replacement.length(), null,
						property, null, null));
			}
		}
		return proposals;
	}
}
