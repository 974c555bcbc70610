package com.mitetix.studio.sse.ui.contentassist;

import com.mitetix.studio.common.util.DOMUtil;
import com.mitetix.studio.contentmodel.TagInfo;
import com.mitetix.studio.contentmodel.taglib.ComplexPropertyType;
import com.mitetix.studio.contentmodel.taglib.IProperty;
import com.mitetix.studio.contentmodel.taglib.ITag;
import com.mitetix.studio.contentmodel.taglib.Tag;
import com.mitetix.studio.contentmodel.util.CMUtil;
import com.mitetix.studio.metadata.MetadataFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.sse.ui.internal.contentassist.CustomCompletionProposal;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.ui.internal.XMLUIMessages;
import org.eclipse.wst.xml.ui.internal.editor.XMLEditorPluginImageHelper;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>
 * <code>TagInsertContentAssistRequest</code> represents a content assist
 * request for the all non-DTD tags allowed within a given element.
 */
public class TagInsertContentAssistRequest extends AbstractContentAssistRequest {
	
	/**
	 * With PREFERRED_AND_FACET, library tags are proposed only when the parent declares preferred
	 * child families, and then only those families.
	 */
	public enum TagInsertType {
		/**
		 * Only preferred child tags are proposed.
		 */
		PREFERRED_AND_FACET,
		/**
		 * Preferred child tags and the available tags whose required parents and ancestors are present.
		 */
		ALL
	};

	/** Singleton used to represent the type of a tag that is unknown. */
	private static ITag NULL_TAG_TYPE = new Tag(MetadataFactory.eINSTANCE.createTagType(), Collections.EMPTY_LIST);


	private IDOMNode parent;
	private IProject project;		
	private int replacementBeginPosition = 0;	
	/**
	 * This stays 0, so proposals insert at replacementBeginPosition without removing typed text.
	 * The apply override below reconciles text typed since the request was made.
	 */
	private int replacementLength = 0;
	private boolean afterTagOpen = false;
	private boolean bCloseTag = false;
	private TagInsertType tagInsertType;

	/**
	 * Creates a new tag insert request.
	 */
	public TagInsertContentAssistRequest(IDOMNode parentNode, IProject project, int replacementBeginPosition, boolean afterTagOpen, boolean bCloseTag) {
		this(parentNode, project, replacementBeginPosition, afterTagOpen, bCloseTag, TagInsertType.ALL);
	}
	
	/**
	 * Creates a new tag insert request.
	 * 
	 * @param afterTagOpen should be true if the content assist was invoked after the `<` was entered.
	 * @param bCloseTag should be true if the content assist was invoked after the  `</` was entered.
	 */
	public TagInsertContentAssistRequest(IDOMNode parentNode, IProject project, int replacementBeginPosition, boolean afterTagOpen, boolean bCloseTag, TagInsertType tagInsertType) {
		
		parent = parentNode;
		this.project = project;
		this.replacementBeginPosition = replacementBeginPosition;
		this.afterTagOpen = afterTagOpen;
		this.bCloseTag = bCloseTag;
		this.tagInsertType = tagInsertType;
	}

	/**
	 * @see com.mitetix.studio.sse.ui.contentassist.AbstractContentAssistRequest#execute()
	 */
	void execute() {
		// Only elements get child proposals. Other node types return without proposals and without
		// an error message.
		if (parent.getNodeType() != IDOMNode.ELEMENT_NODE)
			return;

		// Get the proposals for the complex property tags.
		Element element = (Element) parent;
		ITag parentTagType = CMUtil.getTag(element);
		if (parentTagType == null)
			parentTagType = NULL_TAG_TYPE;

		List<IProperty> properties = parentTagType.getProperties();
		Set<String> childTagNames = getChildTagNames(element);

		for (IProperty property : properties) {
			if (property.getComplexType() == null)
				continue;

			// Complex property tags are named "<parent>.<property>". One already present as a
			// direct child is not proposed again.
			String tagname = element.getTagName() + "." + property.getName();
			if (childTagNames.contains(tagname)) {
				continue;
			}
			
			String proposedText = null;
			int cursorAdjustment = 0;
			Image image = null;

			image = XMLEditorPluginImageHelper.getInstance().getImage("icons/full/obj16/tag_generic_emphasized_obj.gif");
			proposedText = XHTMLContentModelGenerator.generateComplexAttributeTag(element, property);
			// Drops the first character, the '<' the user has already typed.
			if (afterTagOpen)
				proposedText = proposedText.substring(1);

			cursorAdjustment = getCursorPositionForProposedText(proposedText);
			if (property.getComplexType() != ComplexPropertyType.COMPONENT) {
				cursorAdjustment = getCursorPositionForProposedText(proposedText) - 2;
			}

			String proposedInfo = TagInfoProvider.getInfo(property);
			// 1201 ranks these above plain library tags (1200), level with preferred tags.
			int relevance = 1201;
			CustomCompletionProposal proposal = new CustomCompletionProposal(proposedText, replacementBeginPosition, replacementLength, 
						cursorAdjustment, image, tagname, null, proposedInfo, relevance);
			addProposal(proposal);
		}

		// Now do the tags that are derived from the tag library
		List<String> preferredFamilies = parentTagType.getPreferredChilds();
		boolean parentHasPreferred = !preferredFamilies.isEmpty();
		if (tagInsertType == TagInsertType.ALL || parentHasPreferred) {

			List<TagInfo> availableChildTags = CMUtil.getAvailableChildTags(project, parentTagType, parent);

			for (TagInfo tagTypeDefinition : availableChildTags) {

				int relevance = 1200;

				// A tag counts as preferred by its family, not by its name.
				boolean preferredTag = preferredFamilies.contains(tagTypeDefinition.getTag().getFamily());
				boolean addproposal = false;

				if (preferredTag) {
					addproposal = true;
				}
				else if (tagInsertType == TagInsertType.ALL) {
					// Non-preferred tags need their required parents and ancestors.
					addproposal = containsRequiredTag(tagTypeDefinition, parent);
				}
				if (addproposal == false)
				  continue;

				// Get the image for the tag.
				Image image = null;
				image = XMLEditorPluginImageHelper.getInstance().getImage("icons/full/obj16/tag-generic.gif");
				if(preferredTag){
					image = XMLEditorPluginImageHelper.getInstance().getImage("icons/full/obj16/tag_generic_emphasized_obj.gif");
					relevance = 1201;
				}

				String proposedText = null;

				int cursorAdjustment = 0;
				String tagname = tagTypeDefinition.getTagName();

				proposedText = XHTMLContentModelGenerator.generateTag(parent, tagTypeDefinition, bCloseTag);
    			if (afterTagOpen) {
    				proposedText = proposedText.substring(1);
    			}

				cursorAdjustment = getCursorPositionForProposedText(proposedText) - 1;
				String proposedInfo = TagInfoProvider.getInfo(tagTypeDefinition.getTag());

				CustomCompletionProposal proposal = new CustomCompletionProposal(proposedText, replacementBeginPosition, 
									replacementLength, cursorAdjustment, image, tagname, null, proposedInfo, relevance) {

					protected boolean startsWith(IDocument document, int offset, String word) {
						int wordLength = word == null ? 0 : word.length();
						// Typed text longer than the word can never be a prefix of it.
						if (offset > getReplacementOffset() + wordLength) {
							return false;
						}

						try {
							int length = offset - getReplacementOffset();
							String start = document.get(getReplacementOffset(), length);
							if (word == null) {
								return false;
							}

							// A non-empty namespace prefix in the typed text means the full word
							// is compared. Otherwise only the part after the word's ':' is
							// compared, so for "h:panel", typed "pa" matches "panel". Comparison
							// ignores case.
							if (start.indexOf(':') > 0) { //$NON-NLS-1$
								return word.substring(0, length).equalsIgnoreCase(start);
							}
							else {
								int index = word.indexOf(':'); //$NON-NLS-1$

								if (index > 0) {
									return word.regionMatches(true, index + 1, start, 0, length);
								}
								else {
									return word.substring(0, length).equalsIgnoreCase(start);
								}
							}
						}
						catch (BadLocationException x) {
						}
						return false;
					}

					/**
					 * Apply the receiver's replacement string to the given document, taking into account
					 * the text typed between the replacement offset and the current caret position.
					 */
					public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
						IDocument document = viewer.getDocument();

						int caretOffset = viewer.getTextWidget().getCaretOffset();

						// Convert the widget caret offset to a document offset.
						if (viewer instanceof ITextViewerExtension5) {
							ITextViewerExtension5 extension = (ITextViewerExtension5) viewer;
							caretOffset = extension.widgetOffset2ModelOffset(caretOffset);
						}
						else {
							caretOffset = viewer.getTextWidget().getCaretOffset() + viewer.getVisibleRegion().getOffset();
						}

						// Nothing was typed after the list opened, so the default replacement is
						// enough.
						if (caretOffset == this.getReplacementOffset()) {
							apply(document);
						}
						else {
							try {
								// Example: offset 10, replacement "div></div>" (10 chars), caret
								// 12 after typing "di". End is 20, pre = 10 - (20 - 12) = 2, post
								// = 10 + 0 - 12 = -2, clamped to 0. So "v></div>" is inserted at
								// the caret.
								int endOffsetOfChanges = getReplacementString().length() + this.getReplacementOffset();
								if (endOffsetOfChanges >= caretOffset) {
									int postCaretReplacementLength = (this.getReplacementOffset() + this.getReplacementLength()) - caretOffset;
									int preCaretReplacementLength = getReplacementString().length() - (endOffsetOfChanges - caretOffset);
									if (postCaretReplacementLength < 0) {
										postCaretReplacementLength = 0;
									}

									if (trigger == ' ') {
										String replacementString = getReplacementString().substring(preCaretReplacementLength);
										// A space trigger puts a space before the first '>', so
										// "<div" becomes "<div >" with room to type attributes.
										replacementString = replacementString.replaceFirst(">", " >");
										document.replace(caretOffset, postCaretReplacementLength, replacementString);
									}
									else {
										document.replace(caretOffset, postCaretReplacementLength, getReplacementString()
												.substring(preCaretReplacementLength));
									}
								}

								// Replace the text before the caret with the start of the replacement string.
								if (caretOffset > this.getReplacementOffset()) {
									int preCaretTextLength = caretOffset - this.getReplacementOffset();
									document.replace(this.getReplacementOffset(), preCaretTextLength, getReplacementString().substring(0,
											preCaretTextLength));
								}

								// Move the cursor one position further.
								setCursorPosition(getCursorPosition() + 1);
							}
							catch (BadLocationException e) {
								// If offsets or substrings fall out of range, the default
								// replacement at the original offset is used.
								apply(document);
							}
							catch (StringIndexOutOfBoundsException e) {
								apply(document);
							}
						}
					}
				};
				addProposal(proposal);
			}
		}

		// The "no known child" message is shown only when neither complex property tags nor
		// library tags were proposed.
		if (getProposals().isEmpty()){
			setErrorMessage(NLS.bind(XMLUIMessages.__Has_no_known_child, new Object[]{parent.getNodeName()}));
		}
	}


	/**
	 * Get all the names of the direct children of a given element.
	 * 
	 * @param element
	 */
	private Set<String> getChildTagNames(Element element) {
		
		Set<String> names = new HashSet<String>();
		for(Element child : DOMUtil.getChildElements(element)){
			names.add(child.getTagName());
		}
		return names;
	}


	/**
	 * 
	 * @param tagTypeDefinition
	 * @param parent
	 * @return Returns true when the parent belongs to one of the required parent families (if any)
	 *         and all the required ancestor families are found among the parent and its ancestors.
	 */
	private boolean containsRequiredTag(TagInfo tagTypeDefinition, IDOMNode parent) {
		boolean bContains = false;
		Node node = parent;
	
		List<String> reqAncestorCompList = new ArrayList<String>(tagTypeDefinition.getTag().getRequiredAncestors());
		List<String> reqParentCompList = tagTypeDefinition.getTag().getRequiredParents();

		// With required parents, the direct parent's family must equal one of them. An unknown
		// parent tag always fails this check.
		ITag tagType = CMUtil.getTag((Element)node);
		if(reqParentCompList != null && !reqParentCompList.isEmpty()){
		  for(String req : reqParentCompList){	
		    if(tagType != null){
			  if(req != null && req.equals(tagType.getFamily()))
			     bContains = true; 
			}  			
		  }
		  if(bContains == false)
		    return false;  
		}
		
		if(reqAncestorCompList != null && !reqAncestorCompList.isEmpty()){
		  
		  // Starts at the parent itself and climbs through element ancestors. Matched families are
		  // removed from a copy of the list returned by getRequiredAncestors. Each node can match at most
		  // one family, and the check passes only when every family has been removed.
		  while (node != null && node.getNodeType() == Node.ELEMENT_NODE){
		    Iterator<String> iterator = reqAncestorCompList.iterator();
			while (iterator.hasNext()) {
				String family = iterator.next();
				tagType = CMUtil.getTag((Element)node);
				if(tagType != null){
					if(family.equals(tagType.getFamily())) {
						iterator.remove(); break;
					}
			    }	
			}
		    node = node.getParentNode();
		  }
		
		  if(reqAncestorCompList!= null &&  !reqAncestorCompList.isEmpty())
		      return false;
		  else
		      return true;
	    }
		
		return true;
	}
}
