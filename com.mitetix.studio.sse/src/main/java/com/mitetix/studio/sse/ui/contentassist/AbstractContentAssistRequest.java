/*
 * Provides the base for content assist requests, which build their completion proposals lazily.
 * The first call to getProposals creates the proposal list and runs the subclass's execute. That
 * method fills the list through addProposal and addProposals, may collect fallback proposals
 * through addSimilarProposal, and may set an error message. Later calls return the same list
 * without running execute again.
 */
package com.mitetix.studio.sse.ui.contentassist;

import com.mitetix.studio.contentmodel.taglib.IProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.xml.ui.internal.XMLUIMessages;

/**
 * An AbstractContentAssistRequest provides the base functionality required by
 * all requests.
 */

public abstract class AbstractContentAssistRequest {

    protected static final char SINGLE_QUOTE = '\'';
    protected static final char DOUBLE_QUOTE = '"';

    /**
     * These messages are taken from the WST XML UI message bundle.
     */
    protected static final String INTERNALERROR = XMLUIMessages.SEVERE_internal_error_occu_UI_;
    protected static final String UNKNOWN_ATTR = XMLUIMessages.No_known_attribute__UI_;
    protected static final String UNKNOWN_CONTEXT = XMLUIMessages.Content_Assist_not_availab_UI_;

    protected static final String EMPTY_STRING = ""; //$NON-NLS-1$
    protected static final String BOLD_END = "</b>"; //$NON-NLS-1$
    protected static final String BOLD_START = "<b>"; //$NON-NLS-1$
    protected static final String EM_END = "</em>"; //$NON-NLS-1$
    protected static final String EM_START = "<em>"; //$NON-NLS-1$
    protected static final String HEADING_END = "</h5>"; //$NON-NLS-1$
    protected static final String HEADING_START = "<h5>"; //$NON-NLS-1$
    protected static final String LIST_START = "<ul>"; //$NON-NLS-1$
    protected static final String LIST_END = "</ul>"; //$NON-NLS-1$
    protected static final String LIST_ELEMENT_START = "<li>"; //$NON-NLS-1$
    protected static final String LIST_ELEMENT_END = "</li>"; //$NON-NLS-1$
    protected static final String PARAGRAPH_END = "</p>"; //$NON-NLS-1$
    protected static final String PARAGRAPH_START = "<p>"; //$NON-NLS-1$
    protected static final String SPACE = " "; //$NON-NLS-1$

    /**
     * The error message stays null unless a subclass sets one during execute.
     */
    private String errorMessage;
    /**
     * This list stays null until getProposals creates it. addProposal and addProposals are
     * therefore valid only while execute is running.
     */
    private List<ICompletionProposal> proposals;
    /**
     * This list is created only when the first similar proposal is added.
     */
    private List<ICompletionProposal> similarMatchList;

    /**
     * Each indexOf result is incremented, so a result of 0 means "not found" and the next rule is
     * tried. For example, id="" gives 3+1=4, which places the cursor between the quotes. <br>
     * gives 3+1=4, just past '>'. With neither present, abc gives length+1=4.
     */
    protected static int getCursorPositionForProposedText(final String proposedText) {
        int cursorAdjustment = proposedText.indexOf("\"\"") + 1; //$NON-NLS-1$
        if (cursorAdjustment == 0) {
            cursorAdjustment = proposedText.indexOf('>') + 1;
        }
        if (cursorAdjustment == 0) {
            cursorAdjustment = proposedText.length() + 1;
        }
        return cursorAdjustment;
    }

    public AbstractContentAssistRequest() {
        super();
    }

    protected void addProposal(final ICompletionProposal completionProposal) {
        this.proposals.add(completionProposal);
    }

    protected void addProposals(final List<ICompletionProposal> completionProposals) {
        this.proposals.addAll(completionProposals);
    }

    protected void addSimilarProposal(final ICompletionProposal completionProposal) {
        if (this.similarMatchList == null) {
            this.similarMatchList = new ArrayList<ICompletionProposal>();
        }
        this.similarMatchList.add(completionProposal);
    }

    protected void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public List<ICompletionProposal> getSimilarProposals() {
        if (this.similarMatchList == null) {
            // The raw shared empty list is immutable, so callers must not add to the returned
            // list.
            return Collections.EMPTY_LIST;
        }
        return this.similarMatchList;
    }

    public final List<ICompletionProposal> getProposals() {
        // The list is assigned before execute runs, so subclass code that calls getProposals
        // during execute gets the list being filled, and execute is not run again.
        if (this.proposals == null) {
            this.proposals = new ArrayList<ICompletionProposal>();
            execute();
        }
        return this.proposals;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    protected boolean beginsWith(final String aString, final String prefix) {
        // A null on either side counts as a match.
        if ((aString == null) || (prefix == null)) {
            return true;
        }

        // The comparison ignores case, so "Width" begins with "wi". An empty prefix matches every
        // string.
        return (aString.toLowerCase().startsWith(prefix.toLowerCase()));
    }

    /**
     * Package-private, so only subclasses in this package can implement it. It is run at most
     * once, from getProposals.
     */
    abstract void execute();

    /**
     * Get the image for the given property.
     *
     * @param property
     *            may not be <code>null</code>
     * @return may return <code>null</code>
     */
    protected Image getImage(final IProperty property) {
        // The base implementation always returns null, which makes callers fall back to their
        // default attribute icons.
        return null;
    }
}
