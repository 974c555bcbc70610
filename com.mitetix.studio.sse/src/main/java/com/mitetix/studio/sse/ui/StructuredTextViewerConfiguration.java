/*
 * Extends the standard XML viewer configuration so that content assist in every partition is
 * handled by a single XHTML content assist processor.
 */
package com.mitetix.studio.sse.ui;

import com.mitetix.studio.sse.ui.contentassist.XHTMLContentAssistProcessor;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.xml.ui.StructuredTextViewerConfigurationXML;

public class StructuredTextViewerConfiguration extends StructuredTextViewerConfigurationXML {

    protected IContentAssistProcessor[] getContentAssistProcessors(final ISourceViewer sourceViewer, final String partitionType) {
        // The partition type is ignored, and a new processor is created on each call.
        return new IContentAssistProcessor[] { new XHTMLContentAssistProcessor() };
    }

}
