/*
 * Computes attribute-name completion proposals for the element at the cursor. On the document's
 * root element, it first proposes xmlns declarations for available namespaces that are not yet
 * declared. It then checks whether the element's tag name is its parent's name followed by a dot.
 * If so, it proposes the properties of that parent property's complex type; otherwise it proposes
 * the element's own tag properties. Candidates are matched by case-insensitive prefix, and
 * optionally by similarity, against the typed text, and the Filter removes some categories. When
 * nothing matches, a recursive fallback widens the search.
 */
package com.mitetix.studio.sse.ui.contentassist;

import com.google.common.base.Strings;
import com.mitetix.studio.common.util.DOMUtil;
import com.mitetix.studio.common.util.StringUtil;
import com.mitetix.studio.contentmodel.taglib.IProperty;
import com.mitetix.studio.contentmodel.taglib.ITag;
import com.mitetix.studio.contentmodel.util.CMUtil;
import com.mitetix.studio.contentmodel.xmlns.NamespaceTable;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.ui.internal.contentassist.CustomCompletionProposal;
import org.eclipse.wst.xml.core.internal.document.AttrImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;
import org.eclipse.wst.xml.ui.internal.XMLUIMessages;
import org.eclipse.wst.xml.ui.internal.editor.XMLEditorPluginImageHelper;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * A AttributeNameContentAssistRequest may be used to obtain all the attribute
 * names for the node in the region specifed; not including those that are
 * already specified.
 */
public class AttributeNameContentAssistRequest extends AbstractContentAssistRequest {
    /**
     * Selects which categories of non-required properties are proposed; see excludeFromProposal
     * for how each value is applied.
     */
    public static enum Filter {
        REQUIRED, TAG_DEFAULT, PREFERRED, DEFAULT, EXPERT, HIDDEN, DEPRECATED
    }

    private static final String IMG_OBJ_ATTRIBUTE = "icons/full/obj16/attribute_obj.gif"; //$NON-NLS-1$
    private static final String IMG_OBJ_ATTRIBUTE_REQUIRED = "icons/full/obj16/att_req_obj.gif"; //$NON-NLS-1$
    /**
     * This is the base relevance. Required or preferred properties get +10 (910), expert ones get
     * -1 (899), and all others stay at 900.
     */
    private static final int ATTRIBUTE_RELEVANCE = 900;

    /**
     * The replacement range is given as document offsets. begin is also used to find the text
     * region under the cursor.
     */
    private int begin;
    private int length;
    /**
     * This is the typed prefix. The fallback in addProposals shortens it or replaces it, so its
     * value changes during execute.
     */
    private String matchString;
    private IStructuredDocumentRegion sdRegion;
    private IDOMNode node;
    private Filter filter;
    private IProject project;

    public AttributeNameContentAssistRequest(final IStructuredDocumentRegion sdRegion, final IDOMNode node, final String matchString, final IProject project, final int replacementBeginPosition,
            final int replacementLength) {
        // Without an explicit filter, the DEFAULT category is used.
        this(sdRegion, node, matchString, project, replacementBeginPosition, replacementLength, Filter.DEFAULT);
    }

    public AttributeNameContentAssistRequest(final IStructuredDocumentRegion sdRegion, final IDOMNode node, final String matchString, final IProject project, final int replacementBeginPosition,
            final int replacementLength, final Filter filter) {
        super();

        this.sdRegion = sdRegion;
        this.node = node;
        this.matchString = matchString;
        this.project = project;
        this.begin = replacementBeginPosition;
        this.length = replacementLength;
        this.filter = filter;
    }

    void execute() {
        // The element is compared by identity with the document element, so namespace proposals
        // appear only on the root.
        if (this.node == this.node.getOwnerDocument().getDocumentElement()) {
            // add xmlns if not exist
            // get available namespaces for this document
            Collection<String> availableNamespaces = CMUtil.getAvailableNamespace(this.node);
            // then, exclude what are defined already
            NamespaceTable namespaceTable = CMUtil.getNamespaceTable(this.node);
            for (String namespace : availableNamespaces) {
                if (namespaceTable.isDefinedForUri(namespace)) {
                    // bypass what are defined already
                } else {
                    // add the xmlns form
                    StringBuffer sbDefaultPrefix = new StringBuffer();
                    // The prefix is made unique by appending counters. If "p" is taken, the buffer
                    // becomes "p0", and if that is also taken it becomes "p01", because each
                    // counter is appended to the text already built.
                    String defaultPrefix = CMUtil.getDefaultPrefix(namespace);
                    sbDefaultPrefix.append(defaultPrefix);
                    int i = 0;
                    while (namespaceTable.getDefinedPrefixes().contains(sbDefaultPrefix.toString())) {
                        sbDefaultPrefix.append(i);
                        i++;
                    }
                    String attrName = "xmlns:" + sbDefaultPrefix.toString(); //$NON-NLS-1$
                    // check the position of region
                    ITextRegion region = this.sdRegion.getRegionAtCharacterOffset(this.begin);
                    // When the cursor sits on the tag name, a leading space separates the new
                    // attribute from the name.
                    if (region.getType() == DOMRegionContext.XML_TAG_NAME) {
                        attrName = " " + attrName; //$NON-NLS-1$
                    }
                    String replacementString = attrName + "=" + '"' + namespace + '"'; //$NON-NLS-1$
                    Image image = XMLEditorPluginImageHelper.getInstance().getImage(IMG_OBJ_ATTRIBUTE);
                    // Passing attrName.length() as the cursor position leaves the cursor right
                    // after the attribute name, before the "=".
                    CustomCompletionProposal proposal = new CustomCompletionProposal(replacementString, this.begin, this.length, attrName.length(), image, replacementString, null, "", //$NON-NLS-1$
                            ATTRIBUTE_RELEVANCE);
                    addProposal(proposal);
                }
            }
        }

        // The node is assumed to be an Element; any other node type throws ClassCastException
        // here.
        Element element = (Element) this.node;
        String tagName = element.getTagName();
        // This handles property elements such as Button.style under a Button parent. The tag is
        // looked up from the parent, and the proposals come from the named property's complex
        // type.
        if (tagName.startsWith(element.getParentNode().getNodeName() + ".")) //$NON-NLS-1$
        {
            ITag tag = CMUtil.getTag((Element) element.getParentNode());
            String propertyName = DOMUtil.getComplexAttributeName(element);
            IProperty property = tag == null ? null : tag.getPropertyByName(propertyName);
            if (property == null || property.getComplexType() == null) {
                setErrorMessage(NLS.bind(XMLUIMessages.Element__is_unknown, new Object[] { this.node.getNodeName() }));
            } else {
                List<IProperty> properties = property.getComplexType().getProperties();
                addProposals(properties, tag, false);
            }
        } else {
            ITag tag = CMUtil.getTag(element);
            if (tag != null) {
                List<IProperty> allProperties = tag.getProperties();
                // This loop checks whether the cursor range lies inside the name of an existing
                // attribute that already has a value. In that case only the bare name is proposed,
                // so the existing value is left in place.
                boolean attrAtLocationHasValue = false;
                NamedNodeMap attrs = this.node.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                    AttrImpl existingAttr = (AttrImpl) attrs.item(i);
                    ITextRegion name = existingAttr.getNameRegion();
                    // The name region must fully cover the replacement range: its start must be at
                    // or before begin, and its end at or after begin+length.
                    if (this.sdRegion.getStartOffset(name) <= this.begin && this.sdRegion.getStartOffset(name) + name.getLength() >= this.begin + this.length) {
                        if (existingAttr.getValueRegion() != null) {
                            attrAtLocationHasValue = true;
                            break;
                        }
                    }
                }

                addProposals(allProperties, tag, attrAtLocationHasValue);
            } else {
                setErrorMessage(NLS.bind(XMLUIMessages.Element__is_unknown, new Object[] { this.node.getNodeName() }));
            }
        }

    }

    private void addProposals(final List<IProperty> allProperties, final ITag tagType, final boolean attrAtLocationHasValue) {

        for (IProperty propertyType : allProperties) {
            String propertyName = propertyType.getName();

            // The similar-search switch is a static flag on the processor. The match string is
            // trimmed, so a single space becomes "" and every name matches.
            boolean bSimilarMatch = XHTMLContentAssistProcessor.bSimilarSearch && StringUtil.isSimilarMatch(propertyName, this.matchString.trim());
            boolean bExactlyMatch = beginsWith(propertyName, this.matchString.trim());

            if (bExactlyMatch || bSimilarMatch) {
                // check if attr already exists
                AttrImpl attr = (AttrImpl) this.node.getAttributes().getNamedItem(propertyName);
                ITextRegion nameRegion = (attr != null) ? attr.getNameRegion() : null;
                // An attribute is listed if it is absent, or if it is the attribute whose name the
                // cursor is currently replacing. Other attributes that are already present are
                // skipped.
                boolean showAttribute = (attr == null || (nameRegion != null && this.sdRegion.getStartOffset(nameRegion) <= this.begin && this.sdRegion.getStartOffset(nameRegion)
                        + nameRegion.getLength() >= this.begin + this.length));
                if (showAttribute) {
                    if (excludeFromProposal(tagType, propertyType)) {
					} else {
						int priority = 0;
						if (propertyType.isRequired() || propertyType.isPreferred()) {
							priority = 10;
						} else if (propertyType.isExpert()) {
							priority = -1;
						}

						// An icon from getImage takes precedence. Otherwise the required icon
						// marks priority 10, and the plain icon is used for everything else.
						Image attrImage = getImage(propertyType);
						if (attrImage == null) {
							if (priority > 0) {
								attrImage = XMLEditorPluginImageHelper.getInstance().getImage(IMG_OBJ_ATTRIBUTE_REQUIRED);
							} else {
								attrImage = XMLEditorPluginImageHelper.getInstance().getImage(IMG_OBJ_ATTRIBUTE);
							}
						}
						String proposedText = null;
						final String replacementString;
						final String additionalProposalInfo;
						CustomCompletionProposal proposal = null;
						int cursorPosition;

						additionalProposalInfo = TagInfoProvider.getInfo(propertyType);

						// An attribute at the cursor already has a value, so only the name is
						// replaced and the cursor moves to the end of it.
						if (attrAtLocationHasValue) {
							proposedText = propertyName;

							replacementString = proposedText;
							cursorPosition = proposedText.length();

							proposal = new CustomCompletionProposal(replacementString, this.begin, this.length, cursorPosition, attrImage, proposedText, null, additionalProposalInfo,
									ATTRIBUTE_RELEVANCE + priority, true);

						} else {
							// Name length + 2 places the cursor just past name=" in generated text
							// of the form name="…", for example 2+2=4 for id="".
							cursorPosition = propertyName.length() + 2;
							// propose only the name if the attribute already has a value,
							// otherwise the generated attribute text
							Attr existingAttrNode = (Attr) this.node.getAttributes().getNamedItem(propertyName);
							String value = null;
							if (existingAttrNode != null)
								value = existingAttrNode.getNodeValue();
							if (value != null && value.length() > 0) {
								proposedText = propertyName;
							} else {
								{
									proposedText = XHTMLContentModelGenerator.generateAttribute(propertyType);
									ITextRegion region = this.sdRegion.getRegionAtCharacterOffset(this.begin);
									// When the cursor is on > or />, the region one character back
									// is checked instead, so a tag name just before the close is
									// still found.
									if (region.getType() == DOMRegionContext.XML_TAG_CLOSE || region.getType() == DOMRegionContext.XML_EMPTY_TAG_CLOSE) {
										region = this.sdRegion.getRegionAtCharacterOffset(this.begin - 1);
									}
									if (region.getType() == DOMRegionContext.XML_TAG_NAME) {
										int textEndOffset = this.sdRegion.getTextEndOffset(region);
										// When the cursor is at or before the end of the tag name
										// text, a space is prepended and the cursor shifts by one
										// to match.
										if (this.begin <= textEndOffset) {
											proposedText = SPACE + proposedText;
											cursorPosition++;
										}
									}
								}
							}

							replacementString = proposedText;

							final String displayString;
							int indexBeginQuote = proposedText.indexOf(DOUBLE_QUOTE);
							int indexEndQuote = proposedText.lastIndexOf(DOUBLE_QUOTE);
							// If the only double quotes are one empty pair and there are no single
							// quotes, as in id="", only the name is displayed. Otherwise,
							// including text without quotes (where both indexes are -1), the full
							// text is shown.
							if (indexEndQuote - indexBeginQuote == 1 && proposedText.indexOf(SINGLE_QUOTE) == -1) {
								displayString = propertyName;
							} else {
								displayString = proposedText;
							}
							proposal = new CustomCompletionProposal(replacementString, this.begin, this.length, cursorPosition, attrImage, displayString, null, additionalProposalInfo,
                                    ATTRIBUTE_RELEVANCE + priority);
                        }
								// Prefix matches go straight into the proposals. Matches that are
								// only similar are held in the similar list for the fallback
								// below.
								if (bExactlyMatch) {
									addProposal(proposal);
								} else if (bSimilarMatch) {
                            addSimilarProposal(proposal);
                        }
                    }
                }
            }
        }
        // This falls back as follows. First it uses the similar matches. Then it drops the last
        // character of the match string and tries again. When one character is left, it tries with
        // a space, which trims to match everything. Recursion stops because the match string
        // shrinks each time and the space is tried once.
        if (getProposals().isEmpty() && XHTMLContentAssistProcessor.bSimilarSearch) {
            if (!getSimilarProposals().isEmpty()) {
                // The similar matches are copied into the main list, and the similar list itself
                // stays unchanged.
                addProposals(getSimilarProposals());
            } else if (!Strings.isNullOrEmpty(this.matchString) && this.matchString.length() > 1) {
                // For example, "widt" becomes "wid" and the search runs again with the same
                // properties.
                this.matchString = this.matchString.substring(0, this.matchString.length() - 1);
                addProposals(allProperties, tagType, attrAtLocationHasValue);
            } else if (!Strings.isNullOrEmpty(this.matchString) && this.matchString.length() == 1 && !" ".equals(this.matchString)) {
                // After trimming, the single space matches every property; a tag with none to
                // offer stops at the space.
                this.matchString = " ";
                addProposals(allProperties, tagType, attrAtLocationHasValue);
            }

        }
    }

    /**
     * Returns true to hide a property. Complex-typed properties are always hidden, and required
     * ones are always shown. TAG_DEFAULT and PREFERRED show everything else. Under REQUIRED, no
     * later check matches, so every non-required property is hidden.
     */
    private boolean excludeFromProposal(final ITag tagType, final IProperty propertyType) {
        // exclude complex types
        if (propertyType.getComplexType() != null) {
            return true;
        }

        if (propertyType.isRequired())
            return false;
        if (this.filter == Filter.TAG_DEFAULT || this.filter == Filter.PREFERRED) {
            return false;
        }

        boolean isPreferred = propertyType.isPreferred();
        if (isPreferred && this.filter == Filter.PREFERRED)
            return false;

        boolean isExpert = propertyType.isExpert();
        boolean isDeprecated = propertyType.isDeprecated();
        boolean isHidden = propertyType.isHidden();
        // A property counts as default only when it is not expert, deprecated or hidden. For
        // example, an expert-only property is shown under EXPERT but not under DEFAULT.
        boolean isDefault = !(isExpert | isDeprecated | isHidden);
        if (isDefault && this.filter == Filter.DEFAULT)
            return false;
        if (isExpert && this.filter == Filter.EXPERT)
            return false;
        if (isHidden && this.filter == Filter.HIDDEN)
            return false;
        if (isDeprecated && this.filter == Filter.DEPRECATED)
            return false;
        return true;
    }
}
