/*
 * Supplies completion proposals for XHTML source editors built on the Eclipse structured source
 * editing framework. Each call to computeCompletionProposals first stores the cursor context in
 * instance fields through initializeVariable: the node, its parent, the structured region, the
 * completion region, the match string and the project. It then checks the typed character against
 * the completion region's type and hands off to one compute method per region type. That method
 * builds a content-assist request, whose proposals are sorted and returned and whose error message
 * is kept for getErrorMessage. Auto-activation characters and the close-tag option come from the
 * XML UI preference store at construction and are reloaded when any of three preferences changes.
 */
package com.mitetix.studio.sse.ui.contentassist;

import com.google.common.base.Strings;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList;
import org.eclipse.wst.sse.ui.internal.contentassist.ContentAssistUtils;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;
import org.eclipse.wst.xml.ui.internal.XMLUIPlugin;
import org.eclipse.wst.xml.ui.internal.contentassist.ProposalComparator;
import org.eclipse.wst.xml.ui.internal.preferences.XMLUIPreferenceNames;
import org.w3c.dom.Node;

public class XHTMLContentAssistProcessor implements IContentAssistProcessor,IPropertyChangeListener {

	/**
	 * Per-request context written by initializeVariable; every compute method reads these fields
	 * instead of taking parameters, so they are meaningful only after that call and are
	 * overwritten by the next request.
	 */
	private ITextViewer textViewer;
	private int cursorPosition;
	private IDOMNode cursorNode;
	private IDOMNode parentNode;
	private IDOMNode xmlnode;
	private IStructuredDocumentRegion sdRegion;
	private ITextRegion completionRegion;
	private String matchString;
	private IProject project;

	/**
	 * Cleared at the start of each request and set from the request that produced proposals.
	 */
	private String errorMessage;

	protected IPreferenceStore fPreferenceStore=null;
	/**
	 * Built by reinit as the preference characters followed by AUTO_STRING.
	 */
	private char []completionProposalAutoActivationCharacters;
	/**
	 * Taken from the TYPING_COMPLETE_ELEMENTS preference and passed to every tag-producing
	 * request.
	 */
	private boolean bCloseTag;


	/**
	 * Registers this processor as a preference listener, which stays in place until release is
	 * called.
	 */
	public XHTMLContentAssistProcessor(){
		init();
	}
	/**
	 * Decides from the typed character and the one after it whether completion goes on for this
	 * region type. For example, '<' passes only in XML_TAG_OPEN, and '.' passes only in an
	 * attribute value whose match string starts with "#{", as in a value typed as #{bean. so far.
	 */
	private boolean isValidAutoActivationCharacter(String activationCharacter, String regionType) {

		// True while the structured region lacks its closing delimiter; this lets a typed space
		// activate anywhere in an unfinished tag.
		boolean insideTag = !sdRegion.isEnded();

		// Null here means the two characters around the offset could not be read.
		if (Strings.isNullOrEmpty(activationCharacter)) {
			return false;
		}
		if (activationCharacter.length( )< 0) {
			return false;
		}
		char typedChar=activationCharacter.charAt(0);
		// Each of the four built-in characters returns false unless its case below returns true.
		if(AUTO_STRING.indexOf(typedChar)>=0) {
			switch (typedChar) {
			case START_CHAR:
				if( regionType==DOMRegionContext.XML_TAG_OPEN ) return true;

				break;
			case SPACE_CHAR:
				// Inside an attribute name or an unfinished tag, the space counts only when the
				// character after it is whitespace as well.
				if ((regionType == DOMRegionContext.XML_TAG_ATTRIBUTE_NAME || insideTag)
						&& Character.isWhitespace(activationCharacter.charAt(1))) {
					return true;}
				else if (regionType == DOMRegionContext.XML_TAG_NAME || regionType == DOMRegionContext.XML_TAG_CLOSE
						|| regionType == DOMRegionContext.XML_EMPTY_TAG_CLOSE) {
					return true;}
				break;
			case DOT_CHAR:
			case ARRAY_CHAR:
				// '.' and '[' activate only inside an attribute value that begins an EL
				// expression.
				if( regionType==DOMRegionContext.XML_TAG_ATTRIBUTE_VALUE && matchString!=null && matchString.startsWith(EL_STRING) )return true; 
				break;
			default:
				break;
			}
			return false;
		}
		// it is not one of the special characters above; between tags (XML_CONTENT) it does not activate
		if (regionType==	DOMRegionContext.XML_CONTENT) {
			if (activationCharacter.equals(START_CHAR) || activationCharacter.equals(SPACE_CHAR)) {
				return true;
			}
		} else {
			// Any other character activates in every region type except XML_CONTENT.
			return true;
		}
		return false;
	}


	/**
	 * Returns null, meaning no proposals, when the node at the cursor is not an element, when the
	 * activation check fails or when no compute method yields a request.
	 */
	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		// Must run first, because every compute method below reads the fields it fills.
		initializeVariable(viewer,offset);
		// Reset so that a message from an earlier request is not reported for this one.
		errorMessage = null;
		// the typed character and the one following it
		String activationCharacter=null;
		try {
			// Reads the typed character and the one after it; if that range lies outside the
			// document, activationCharacter stays null and the activation check rejects it.
			activationCharacter = viewer.getDocument().get(offset -1, 2);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		if(xmlnode instanceof IDOMElement) {

			String regionType = completionRegion.getType();

			AbstractContentAssistRequest contentAssistRequest=null;
			if(!isValidAutoActivationCharacter(activationCharacter, regionType)) return null;
			if (regionType == DOMRegionContext.XML_TAG_OPEN) {

				contentAssistRequest=computeTagOpenRegionProposals();

			}
			/**
			 * When the region type is XML_TAG_NAME, below method will be called
			 */
			else if (regionType == DOMRegionContext.XML_TAG_NAME) {

				contentAssistRequest=computeTagNameRegionProposals();

			} else if (regionType == DOMRegionContext.XML_TAG_ATTRIBUTE_NAME) {

				contentAssistRequest=computeAttributeNameRegionProposals();

			}
			// NOTE: Cursor position will be between '=' and '"'.
			else if (regionType == DOMRegionContext.XML_TAG_ATTRIBUTE_EQUALS) {

				contentAssistRequest=computeEqualsRegionProposals();

			} else if (regionType == DOMRegionContext.XML_TAG_ATTRIBUTE_VALUE) {

				contentAssistRequest=computeAttributeValueRegionProposals();

			} else if (regionType == DOMRegionContext.XML_TAG_CLOSE || regionType == DOMRegionContext.XML_EMPTY_TAG_CLOSE) {

				contentAssistRequest=computeTagCloseRegionProposals();

			} else if (regionType == DOMRegionContext.XML_END_TAG_OPEN) {

				contentAssistRequest=computeEndTagOpenRegionProposals();

			} 
			else if (regionType == DOMRegionContext.XML_CONTENT || regionType == DOMRegionContext.XML_CHAR_REFERENCE || regionType == DOMRegionContext.XML_ENTITY_REFERENCE || regionType == DOMRegionContext.XML_PE_REFERENCE) {
				contentAssistRequest=computeContentRegionProposals();
			}

			// region types for document start
			else if (cursorPosition == sdRegion.getStartOffset(completionRegion) && (regionType == DOMRegionContext.XML_DECLARATION_OPEN || regionType == DOMRegionContext.XML_PI_OPEN || regionType == DOMRegionContext.XML_COMMENT_OPEN || regionType == DOMRegionContext.XML_CDATA_OPEN)) {
				contentAssistRequest=computeStartDocumentProposals();
			}
			if (contentAssistRequest != null) {
				List<ICompletionProposal> proposals = contentAssistRequest.getProposals();
				// Sorts the request's list in place with the XML UI proposal comparator before
				// converting it to an array.
				Collections.sort(proposals, new ProposalComparator());
				errorMessage = contentAssistRequest.getErrorMessage();
				return proposals.toArray(new ICompletionProposal[0]);

			}else {
				return null;
			}
		}else {
			return null;
		}
	}

	private AbstractContentAssistRequest computeStartDocumentProposals() {
		return null;
	}

	/**
	 * The cursor sits just after '='. The region starting right after the equals region is
	 * examined, and if it is an attribute value beginning at or before the cursor, its full text
	 * is replaced. For example, with the equals region at 9 of length 1, a value "x" at 10 and the
	 * cursor at 10, the replace length is 3; otherwise the value is inserted at the cursor with
	 * length 0.
	 */
	private AbstractContentAssistRequest computeEqualsRegionProposals() {
		ITextRegion textRegion = completionRegion;
		ITextRegion contextRegion = sdRegion.getRegionAtCharacterOffset(sdRegion.getStartOffset(textRegion) + textRegion.getLength());
		int replaceLength = 0;
		if (contextRegion != null) {
			String regionType = contextRegion.getType();
			// handle when after white space before attribute value
			if (regionType == DOMRegionContext.XML_TAG_ATTRIBUTE_VALUE) {
				if (sdRegion.getStartOffset(contextRegion) <=cursorPosition) {
					textRegion = contextRegion;
					replaceLength = textRegion.getTextLength();
				}
			}
		}
		return new AttributeValueContentAssistRequest(textViewer,sdRegion, textRegion, cursorNode, matchString,project, cursorPosition, cursorPosition,replaceLength);
	}

	/**
	 * Text between tags offers tags to insert under the parent node; no request is made when the
	 * node is the document itself.
	 */
	private AbstractContentAssistRequest computeContentRegionProposals() {

		if (xmlnode.getNodeType() != Node.DOCUMENT_NODE) {
			return new TagInsertContentAssistRequest(parentNode, project, cursorPosition, false,bCloseTag);
		}


		return null;
	}

	/**
	 * For '>' or '/>', attribute names are offered at the cursor with zero length only when the
	 * cursor is before the region's end. The region must also be the start tag of the cursor node,
	 * and the tag must be unterminated or the cursor at or before its last region.
	 */
	private AbstractContentAssistRequest computeTagCloseRegionProposals() {
		ITextRegion lastRegion = null;
		if (cursorPosition < sdRegion.getEndOffset() && sdRegion == cursorNode.getFirstStructuredDocumentRegion()) {
			lastRegion = sdRegion.getLastRegion();
			boolean insideTag = !sdRegion.isEnded() || cursorPosition <= sdRegion.getStartOffset(lastRegion);
			if (insideTag) {
				return new AttributeNameContentAssistRequest(sdRegion, cursorNode, matchString, project, cursorPosition, 0);
			}
		}
		return null;
	}

	/**
	 * For '</', tag proposals are made only when the cursor is exactly at the region's start, and
	 * they are inserted there.
	 */
	private AbstractContentAssistRequest computeEndTagOpenRegionProposals() {

		int completionRegionStart = sdRegion.getStartOffset(completionRegion);
		if (completionRegionStart == cursorPosition) {
			return new TagInsertContentAssistRequest(parentNode, project, completionRegionStart, false,bCloseTag);
		}
		return null;
	}

	private AbstractContentAssistRequest computeAttributeValueRegionProposals() {
		int completionRegionStartOffset = sdRegion.getStartOffset(completionRegion);
		int completionRegionTextLength = completionRegion.getTextLength();
		int completionRegionLength = completionRegion.getLength();
		// Text length excludes trailing whitespace and length includes it. For a value "bat" at 10
		// followed by a space, the text length is 5, the length is 6 and the cursor is at 16.
		// Since 16 > 15 and 15 != 16, attribute names are offered instead of values.
		if (cursorPosition > completionRegionStartOffset + completionRegionTextLength && completionRegionStartOffset + completionRegionTextLength != completionRegionStartOffset + completionRegionLength) {
			// eg. <foo bar="bat" |>
			return new AttributeNameContentAssistRequest(sdRegion, cursorNode, matchString, project, cursorPosition, 0);

		} else {
			// when an attr value is deleted and cursor is inside previous space between attributes
			// return the next attribute list (cursor position may be less than start offset of value
			// region)
			if (!cursorNode.getFirstStructuredDocumentRegion().isDeleted() && cursorPosition < completionRegionStartOffset) {
				return new AttributeNameContentAssistRequest(sdRegion, cursorNode, matchString, project, cursorPosition, 0);
			}

		}

		// Otherwise values are proposed, replacing the value text from the region start; in the
		// example above that is 10 to 15.
		return new AttributeValueContentAssistRequest(textViewer,sdRegion, completionRegion, cursorNode, matchString, project,cursorPosition, completionRegionStartOffset, completionRegionTextLength);
	}

	/**
	 * If the cursor precedes the name region (an attribute typed in front of it), names are
	 * inserted at the cursor with length 0. Otherwise the name text is replaced, so a name class
	 * at 20 with the cursor at 22 replaces 20 to 25.
	 */
	private AbstractContentAssistRequest computeAttributeNameRegionProposals() {

		int begin;
		int length;
		if (cursorPosition < sdRegion.getStartOffset(completionRegion)) {
			// attribute has just been created in the begining
			begin = cursorPosition;
			length = 0;
		} else {
			begin = sdRegion.getStartOffset(completionRegion);
			length = completionRegion.getTextLength();
		}
		return new AttributeNameContentAssistRequest(sdRegion, cursorNode,matchString, project, begin, length);
	}

	private AbstractContentAssistRequest computeTagNameRegionProposals() {
		int index = sdRegion.getRegions().indexOf(completionRegion);

		// An index of -1 means the completion region belongs to the previous structured region, so
		// its offset and text are taken from there.
		if (index == -1) {
			int completionRegionStartOffset = sdRegion.getPrevious().getStartOffset(completionRegion);

			String completionRegionText = sdRegion.getPrevious().getText(completionRegion);


			// match string may be inaccurate due to whitespace so use text instead

			return new TagNameContentAssistRequest(null, parentNode, completionRegionText, project,completionRegionStartOffset, completionRegion.getTextLength(),bCloseTag);

		}

		// Only the start tag of the cursor node gets tag-name or attribute proposals here.
		if (sdRegion == cursorNode.getFirstStructuredDocumentRegion()) {
			// Before cursor location
			int completionRegionStartOffset = sdRegion.getStartOffset(completionRegion);
			int completionRegionTextEndOffset = completionRegionStartOffset + completionRegion.getTextLength();

			if (cursorPosition <= completionRegionTextEndOffset) {
				// Tags whose first region is '</' (end tags) get no tag-name proposals.
				if (sdRegion.getRegions().get(0).getType() != DOMRegionContext.XML_END_TAG_OPEN) {
					int replaceLength;
					// A finished tag replaces the whole name region including trailing whitespace;
					// an unterminated one replaces only the typed prefix.
					if (sdRegion.isEnded()) {
						replaceLength = completionRegion.getLength();
					} else {
						replaceLength = matchString.length();
					}
					return 	new TagNameContentAssistRequest(cursorNode, parentNode, matchString, project, completionRegionStartOffset,	replaceLength,bCloseTag);
				}
			} else if (cursorPosition > completionRegionTextEndOffset) { // Just after cursor location
				// Past the name text, attribute names replace the match string before the cursor;
				// a cursor at 30 with the match "cl" gives begin 28 and length 2.
				return new AttributeNameContentAssistRequest(sdRegion, cursorNode, matchString, project, cursorPosition - matchString.length(), matchString.length());
			}
		}
		return null;
	}

	private AbstractContentAssistRequest computeTagOpenRegionProposals() {
		// When the region is not the start tag of the cursor node, tags are proposed for insertion
		// at the cursor under the parent node.
		if (sdRegion != cursorNode.getFirstStructuredDocumentRegion()) {
			// between tag regions
			ITextRegionList regions = sdRegion.getRegions();
			int idx = regions.indexOf(completionRegion);
			ITextRegion nextRegion = null;
			if (regions.size() > idx + 1) {
				nextRegion = regions.get(idx + 1);
			}
			if( nextRegion != null && nextRegion.getType() == DOMRegionContext.XML_END_TAG_OPEN) {
				return new TagInsertContentAssistRequest(parentNode, project, cursorPosition, true,bCloseTag);
			}
			return new TagInsertContentAssistRequest(parentNode, project, cursorPosition, true,bCloseTag);

		}

		int index = sdRegion.getRegions().indexOf(completionRegion);
		// region proposal for ?>
		if (index == -1) {
			return new TagInsertContentAssistRequest(parentNode, project, cursorPosition, true,bCloseTag);
		}

		// Before cursor location
		if (cursorPosition == sdRegion.getStartOffset(completionRegion)) {
			if (cursorNode.getNodeType() == Node.ELEMENT_NODE) {
				return new TagInsertContentAssistRequest(parentNode, project, cursorPosition, false,bCloseTag);
			} else if (cursorNode.getNodeType() == Node.DOCUMENT_NODE) {
				// when invoked after the XML Header: no proposals
			}
			return null;
		} else {
			// After '<', the tag name is replaced if the cursor lies within the name region. For a
			// name at 41 with text length 5 and the cursor at 43, 41 to 46 is replaced; without a
			// name region, text is inserted at the cursor.
			ITextRegion nameRegion = ContentAssistHelper.getNameRegion(sdRegion);
			int nameRegionStartOffset = nameRegion == null ? -1 : sdRegion.getStartOffset(nameRegion);
			int replacementBegin;
			int replacementLength;

			// Make sure we have a name region and the cursor is actually in the name region
			if (nameRegion != null && nameRegionStartOffset <= cursorPosition && sdRegion.getEndOffset(nameRegion) >= cursorPosition) {
				replacementBegin = nameRegionStartOffset;
				replacementLength = nameRegion.getTextLength();
			} else {
				replacementBegin = cursorPosition;
				replacementLength = 0;
			}
			// Unlike the other branches, this one uses xmlnode and its parent rather than
			// cursorNode and parentNode.
			return new TagNameContentAssistRequest(xmlnode, (IDOMNode)xmlnode.getParentNode(),matchString, project, replacementBegin,replacementLength,bCloseTag);
		}
	}

	/**
	 * The order matters: xmlnode is derived from cursorNode, the completion region from xmlnode,
	 * and the match string from both regions.
	 */
	private void initializeVariable(ITextViewer viewer,int offset) {
		this.textViewer = viewer;
		cursorPosition = offset;
		cursorNode = (IDOMNode) ContentAssistUtils.getNodeAt(textViewer, cursorPosition);
		if (cursorNode != null) {
			parentNode = (IDOMNode)cursorNode.getParentNode();
		}

		xmlnode = ContentAssistHelper.getXmlNode(cursorNode);

		sdRegion = ContentAssistUtils.getStructuredDocumentRegion(textViewer,cursorPosition);
		completionRegion = ContentAssistHelper.getCompletionRegion(cursorPosition, xmlnode);
		matchString = ContentAssistHelper.getMatchString(sdRegion,completionRegion, cursorPosition);
		project = ContentAssistHelper.getCurrentProject(viewer,offset);
	}
	/**
	 * Returns the array last built by reinit, which changes when the relevant preferences change.
	 */
	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return completionProposalAutoActivationCharacters;
	}

	/**
	 * Context information is not provided; this method and the next two return null.
	 */
	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer,int offset) {
		return null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	/**
	 * Holds the message from the most recent request that produced proposals, or null.
	 */
	@Override
	public String getErrorMessage() {
		return errorMessage;
	}


	/**
	 * Registers the listener before loading values, so later preference changes also reach reinit.
	 */
	protected void init() {
		getPreferenceStore().addPropertyChangeListener(this);
		reinit();
	}

	protected void reinit() {

		String key = XMLUIPreferenceNames.AUTO_PROPOSE;

		boolean doAuto = getPreferenceStore().getBoolean(key);
		bCloseTag = getPreferenceStore().getBoolean(XMLUIPreferenceNames.TYPING_COMPLETE_ELEMENTS);

		if (doAuto) {
			key = XMLUIPreferenceNames.AUTO_PROPOSE_CODE;
			// The preference characters come first and the four built-in ones are appended, so a
			// preference value of "ab" yields a, b, '<', ' ', '.', '['.
			String characters = getPreferenceStore().getString(key) +AUTO_STRING;// these are default auto completion
			completionProposalAutoActivationCharacters = characters.toCharArray();
		} else {
			// if auto activation is disabled, only the built-in characters activate
			completionProposalAutoActivationCharacters = AUTO_STRING.toCharArray();
		}
	}

	/**
	 * Removes this processor as listener of the preference store.
	 */
	public void release() {
		getPreferenceStore().removePropertyChangeListener(this);
	}

	/*
	 * @see IPropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Only these three preference keys trigger a reload; compareTo returning 0 means the
		// strings are equal.
		String property = event.getProperty();

		if ((property.compareTo(XMLUIPreferenceNames.AUTO_PROPOSE) == 0)|| (property.compareTo(XMLUIPreferenceNames.AUTO_PROPOSE_CODE) == 0)
				|| (property.compareTo(XMLUIPreferenceNames.TYPING_COMPLETE_ELEMENTS) == 0 )) {
			reinit();
		}
	}

	/*
	 * Returns the preference store used locally.
	 */
	protected IPreferenceStore getPreferenceStore() {
		// Resolved lazily and cached in the protected field, so a subclass can set that field
		// before the first use.
		if (fPreferenceStore == null)
			fPreferenceStore = XMLUIPlugin.getDefault().getPreferenceStore();
		return fPreferenceStore;
	}
	public static boolean bSimilarSearch = true;



/*-------------Constants for the events we are going to work with---------------*/

// Prefix of an EL expression
public static final String  EL_STRING = "#{";

public static final char START_CHAR  = '<';
public static final char END_CHAR    = '>';
public static final char SPACE_CHAR  = ' ';
public static final char DOT_CHAR    = '.';
public static final char ARRAY_CHAR    = '[';

// characters that always trigger auto activation
public static final String AUTO_STRING = new String(new char[] {
		START_CHAR,SPACE_CHAR,DOT_CHAR,ARRAY_CHAR
});

}
