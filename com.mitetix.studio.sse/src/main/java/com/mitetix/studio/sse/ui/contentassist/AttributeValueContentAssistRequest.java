/*
 * Computes completion proposals for the attribute value under the cursor. The constructor records
 * the value region, its offsets and the filter text, and execute uses them to act. execute walks
 * back through the element's first structured document region to find the attribute name and looks
 * up the matching property in the content model. For an element named parent.property, that lookup
 * goes through a complex property of the parent's tag. The property's type then selects inline
 * style proposals, an image file proposal, or quoted enumerated values. Enumerated matching falls
 * back to similar matches and then to shorter filter text.
 */
package com.mitetix.studio.sse.ui.contentassist;

import com.google.common.base.Strings;
import com.mitetix.studio.common.util.DOMUtil;
import com.mitetix.studio.common.util.StringUtil;
import com.mitetix.studio.contentmodel.taglib.IProperty;
import com.mitetix.studio.contentmodel.taglib.ITag;
import com.mitetix.studio.contentmodel.util.CMUtil;
import com.mitetix.studio.metadata.PropertyTypeType;
import com.mitetix.studio.sse.ui.quickassist.ResourceQuickAssistProposal;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.css.ui.internal.contentassist.InlineStyleContentAssistProcessor;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionContainer;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList;
import org.eclipse.wst.sse.ui.internal.contentassist.CustomCompletionProposal;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;
import org.eclipse.wst.xml.ui.internal.editor.XMLEditorPluginImageHelper;
import org.w3c.dom.Element;

/**
 * <code>AttributeValueContentAssistRequest</code> represents a content assist
 * request within an attribute value region.
 */
public class AttributeValueContentAssistRequest extends AbstractContentAssistRequest
{

	/** The structured document region containing the completion region. */
	private IStructuredDocumentRegion sdRegion;

	/** The element the cursor is in. */
	private IDOMElement node;
	
	private String matchString;
	private IProject project;
	
	private int cursorPosition;
	private int attrValueRegionStartOffset;
	private int attrValueRegionTextLength;
	private ITextRegion attrValueRegion;
	private String attributeValue;
	private ITextViewer textViewer;
	

	/**
	 * Creates a new attribute value request.
	 * 
	 * @param textViewer
	 *            the viewer the request was invoked in
	 * @param sdRegion
	 *            containing the completion region
	 * @param completionRegion
	 *            containing the completion text
	 * @param cursorNode
	 *            the Node the cursor is in
	 * @param matchString
	 *            the text being used to filter the proposals
	 * @param project
	 *            the project of the edited document
	 * @param cursorPosition
	 *            the cursor position
	 * @param completionRegionStartOffset
	 *            the document position where the attribute value starts
	 * @param completionRegionTextLength
	 *            the length of the attribute value text
	 */
	public AttributeValueContentAssistRequest(ITextViewer textViewer, IStructuredDocumentRegion sdRegion, ITextRegion completionRegion, IDOMNode cursorNode, 
			String matchString, IProject project, int cursorPosition, int completionRegionStartOffset, int completionRegionTextLength) {

		this.textViewer = textViewer;
		this.sdRegion = sdRegion;
		this.attrValueRegion = completionRegion;
		// The cast requires the cursor node to be an element; any other node type throws
		// ClassCastException here.
		this.node = (IDOMElement) cursorNode;
		this.matchString = matchString;
		this.project = project;
		this.cursorPosition = cursorPosition;
		this.attrValueRegionStartOffset = completionRegionStartOffset; 
		this.attrValueRegionTextLength = completionRegionTextLength;
		// The value text is read from sdRegion, so completionRegion must be one of that document
		// region's regions.
		this.attributeValue = sdRegion.getText(completionRegion);
	}


	/**
	 * @see com.mitetix.studio.sse.ui.contentassist.AbstractContentAssistRequest#execute()
	 */
	void execute() {
		// The value region must be among the regions of the element's first document region;
		// otherwise execute returns without proposals or an error message.
		IStructuredDocumentRegion openSdRegion = node.getFirstStructuredDocumentRegion();
		ITextRegionList openRegions = openSdRegion.getRegions();
		int i = openRegions.indexOf(attrValueRegion);
		if (i < 0)
			return;

		ITextRegion nameregion = null;
		// Scans backward from the value region and stops at the nearest attribute name. For
		// regions [name, equals, value] with the value at index 2, it reads indexes 2, 1, then 0
		// and stops on the name.
		while (i >= 0) {
			nameregion = openRegions.get(i--);
			if (nameregion.getType() == DOMRegionContext.XML_TAG_ATTRIBUTE_NAME)
				break;
		}

		if (nameregion == null) {
			setErrorMessage(UNKNOWN_CONTEXT);
			return;
		}

		ITag tag = null;
		Element element = node;
		String tagName = element.getTagName();
		String attributeName = openSdRegion.getText(nameregion);
		IProperty property = null;

		// When the element's tag name starts with its parent's name plus a dot, the attribute
		// belongs to a complex property. That property is named by DOMUtil.getComplexAttributeName
		// and looked up on the parent's tag. This test needs a non-null parent node.
		if (tagName.startsWith(element.getParentNode().getNodeName() + ".")) {
			tag = CMUtil.getTag((Element)element.getParentNode());
			if (tag == null)
				return;
			
			String propertyName = DOMUtil.getComplexAttributeName(element);
			IProperty complexProperty = tag.getPropertyByName(propertyName);
			if (complexProperty == null)
				return;
			
			property = complexProperty.getComplexType().getPropertyByName(attributeName);
			if (property == null)
				return;
		}
		else {
			tag = CMUtil.getTag(node);
			if (tag == null)
				return;
			
			property = tag.getPropertyByName(attributeName);
			if (property == null)
				return;
		}

		// The HTML description is built before the type branches but is used only by the
		// enumerated value proposals.
		String propertyInfo = TagInfoProvider.getInfo(property);
		Image image = getImage(property);
		// Falls back to the generic icons when getImage gives none; required properties get the
		// required-attribute icon.
		if (image == null)
		{
			if ((property != null) && (property.isRequired())) {
				image = XMLEditorPluginImageHelper.getInstance().getImage("icons/full/obj16/att_req_obj.gif");
			}
			else {
				image = XMLEditorPluginImageHelper.getInstance().getImage("icons/full/obj16/attribute_obj.gif");
			}
		}

		// The constant's equals is the receiver, so a property with a null type falls through to
		// the enumerated branch.
		if(PropertyTypeType.INLINESTYLE.equals(property.getType())){
			addInlineStyleProposal(attributeName);
		}	
		else if(PropertyTypeType.IMAGE.equals(property.getType())){
			addImageUriProposals();
		}
		else{
			List<String> possibleValues = property.getPossibleValues();
			if(possibleValues.size() > 0){
				
				// A value made of nested regions is a container region; no enumerated values are
				// proposed for it.
				boolean existingComplicatedValue = attrValueRegion != null && 
												   attrValueRegion instanceof ITextRegionContainer;
				if(!existingComplicatedValue){
					addPossibleValuesProposal(possibleValues, propertyInfo, matchString, image);
				}
			}
		}
	}


	/**
	 * Add a ResourceQuickAssistProposal for the Image uri.
	 */
	private void addImageUriProposals() {
		// The extensions filter the offered files, and the proposal replaces the whole value
		// region.
		ResourceQuickAssistProposal imageProposal = new ResourceQuickAssistProposal(new String[]{"jpg","gif","png","jpeg","bmp"},
				attrValueRegionStartOffset, attrValueRegionTextLength); 
		addProposal(imageProposal);
	}


	/**
	 * Add all the possible value proposals for the specified attribute.
	 * @param possibleValues
	 * @param propertyInfo
	 * @param matchString
	 * @param image
	 */
	private void addPossibleValuesProposal(List<String> possibleValues,String propertyInfo, String matchString, Image image) {
		for(String possibleValue : possibleValues){
			
			// Similar matching is attempted only while the static bSimilarSearch flag is set. The
			// trim turns the single space passed by the last retry into an empty string.
			boolean bSimilarMatch = XHTMLContentAssistProcessor.bSimilarSearch && StringUtil.isSimilarMatch(possibleValue,matchString.trim());
			
				boolean bExactlyMatch = beginsWith(possibleValue, matchString.trim());
				if(bExactlyMatch || bSimilarMatch){
					// The value is wrapped in quotes and replaces the whole value region. For
					// possibleValue "left", rString is 6 characters and cursorAfter is 5, which
					// puts the caret before the closing quote.
					String rString = '"' + possibleValue + '"';
					int rOffset = attrValueRegionStartOffset;
					int rLength = attrValueRegionTextLength;
					int cursorAfter = possibleValue.length() + 1;
					String displayString = '"' + possibleValue + '"';
					
					CustomCompletionProposal proposal = new CustomCompletionProposal(rString,rOffset,rLength,cursorAfter,image,
							displayString,null,propertyInfo,800);
					
				    // Exact prefix matches are added at once, while similar matches are held aside
				    // and used only if no exact match turns up.
				    if (bExactlyMatch)
					  addProposal(proposal);
				    else if(bSimilarMatch)
				      addSimilarProposal(proposal);
		    }
		}
		// Without exact matches fall back to the similar matches, or retry with a shorter match string
		if (getProposals().isEmpty() && XHTMLContentAssistProcessor.bSimilarSearch) {
			// The retries assign only the parameter, which shadows the field. Each recursive call
			// rescans the whole list with a shorter prefix, for example "abx", then "ab", then
			// "a", then " ". This continues until some proposal exists or the text is empty.
			if(getSimilarProposals().isEmpty() == false){
				addProposals(getSimilarProposals()); 
			}else if(!Strings.isNullOrEmpty(matchString) && matchString.length() > 1){
				matchString =  matchString.substring(0, matchString.length() - 1);
				addPossibleValuesProposal(possibleValues,propertyInfo,matchString,image);
			}else if(!Strings.isNullOrEmpty(matchString) && matchString.length() == 1){
				matchString = " "; //$NON-NLS-1$
				addPossibleValuesProposal(possibleValues,propertyInfo,matchString,image);
			}
		}
	}

	
	/**
	 * Add CompletionProposals for the specified inline-style.
	 * @param attributeName
	 */
	private void addInlineStyleProposal(String attributeName) {
		// The CSS processor is bound to the same viewer so its proposals apply to this document.
		InlineStyleContentAssistProcessor inlineStyleContentAssistProcessor = 
			new InlineStyleContentAssistProcessor(textViewer);
		
		// The attribute is looked up by the name found in execute and cast to the structured-model
		// attribute type the processor expects.
		IDOMAttr attr = (IDOMAttr)node.getAttributeNode(attributeName);
		// The start offset is shifted by one to skip the value's first character, the opening
		// quote in a quoted value. The match string's length is passed as the length.
		List<ICompletionProposal> list = inlineStyleContentAssistProcessor.compute(attr, attrValueRegionStartOffset + 1, matchString.length());
		for(ICompletionProposal completionProposal : list){
			addProposal(completionProposal);
		}
	}
}
