package com.mitetix.studio.sse.ui.contentassist;

import com.google.common.base.Strings;
import com.mitetix.studio.common.util.StringUtil;
import com.mitetix.studio.contentmodel.TagInfo;
import com.mitetix.studio.contentmodel.taglib.ITag;
import com.mitetix.studio.contentmodel.taglib.Tag;
import com.mitetix.studio.contentmodel.util.CMUtil;
import com.mitetix.studio.metadata.MetadataFactory;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.ui.internal.contentassist.CustomCompletionProposal;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.ui.internal.XMLUIMessages;
import org.eclipse.wst.xml.ui.internal.editor.XMLEditorPluginImageHelper;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Content assist request for adding "tag names".
 */
public class TagNameContentAssistRequest extends AbstractContentAssistRequest {

	/** Tag type used when the parent has no tag type definition. */
	private static ITag NULL_TAG_TYPE = new Tag( MetadataFactory.eINSTANCE.createTagType(), Collections.EMPTY_LIST );
	
	private IDOMNode m_parent;

	private IDOMNode m_node;

	private String m_matchString;

	/** Part of the match string after the prefix delimiter, used for similar search. */
	private String m_unprefixedMatchString;

	private IProject m_project;

	boolean m_bCloseTag;

	private int m_replacementBeginPosition;

	private int m_replacementLength;

	/**
	 * TagNameContentAssistRequest constructor
	 * @param node IDOMNode
	 * @param parent IDOMNode
	 * @param matchString String
	 * @param project IProject
	 * @param replacementBeginPosition int
	 * @param length int
	 * @param bCloseTag boolean
	 */
	public TagNameContentAssistRequest( IDOMNode node, IDOMNode parent, String matchString, IProject project, int replacementBeginPosition, int length, boolean bCloseTag ) {
		m_node = node;
		m_parent = parent;
		m_matchString = matchString;
		m_project = project;
		m_replacementBeginPosition = replacementBeginPosition;
		m_replacementLength = length;
		m_bCloseTag = bCloseTag;
	}

	@Override
	void execute() {
		String error = null;
		if( m_parent.getNodeType() != Node.ELEMENT_NODE ) {
			return;
		}

		// get parent tag type definition
		ITag parentTagType = CMUtil.getTag( (Element) m_parent );
		if( parentTagType == null ) {
			// fall back to an empty tag type
			parentTagType = NULL_TAG_TYPE;
		}
		List<String> preferredFamilies = parentTagType.getPreferredChilds();
		boolean parentHasPreferred = !preferredFamilies.isEmpty();
		List<TagInfo> availableChildTags = CMUtil.getAvailableChildTags( m_project, parentTagType, m_parent );
		if( availableChildTags.isEmpty() ) {
			error = NLS.bind( XMLUIMessages.__Has_no_known_child, new Object[] { m_parent.getNodeName() } );
		}
		String matchTagName = m_matchString;
		// indexOf returns -1 when there is no ':', so the substring below starts at 0 and
		// m_unprefixedMatchString becomes the whole trimmed match string; with a prefix such as "ui:but" it
		// becomes "but".
		int tagNameOffset = matchTagName.indexOf( ':' );
		// The index is always below the length here, even for an empty match string (-1 < 0), so
		// m_unprefixedMatchString is always assigned.
		if( tagNameOffset < m_matchString.length() ) {
			m_unprefixedMatchString = m_matchString.substring( tagNameOffset + 1 ).trim();
		}

		addProposals( matchTagName, availableChildTags, parentHasPreferred, preferredFamilies );

		if( getProposals().isEmpty() ) {
			if( error != null ) {
				setErrorMessage( error );
			}
			else if( !XHTMLContentAssistProcessor.bSimilarSearch && matchTagName.length() > 0 ) {
				setErrorMessage( NLS.bind( XMLUIMessages.No_known_child_tag_names, new Object[] { m_parent.getNodeName(), matchTagName } ) );
			}
			else {
				setErrorMessage( NLS.bind( XMLUIMessages.__Has_no_known_child, new Object[] { m_parent.getNodeName() } ) );
			}
		}
	}

	private void addProposals( String matchTagName, List<TagInfo> availableChildTags, boolean parentHasPreferred, List<String> preferredFamilies ) {
		// add real suggestions
		for( TagInfo tagTypeDefinition : availableChildTags ) {
			String proposedText = null;
			int cursorAdjustment = 0;

			String tagname = tagTypeDefinition.getTagName();

			// 시작 태그가 완료되지 않은 경우 태그 전체를 생성하여 제안한다.
			if( !matchAttributeList( m_node, tagTypeDefinition.getTag() ) && !isStartTagCompleted() ) {
				// 생성된 태그의 첫 문자 '<'는 제외한다.
				proposedText = XHTMLContentModelGenerator.generateTag( m_parent, tagTypeDefinition, m_bCloseTag );
				// The generated tag starts with '<', which the user has already typed before the
				// replacement position, so only the text after it is proposed.
				proposedText = proposedText.substring( 1 );

				cursorAdjustment = getCursorPositionForProposedText( proposedText );
			}
			else {
				proposedText = tagname;
				// With a plain name proposal the cursor lands right after the inserted name, for
				// example 6 for "button".
				cursorAdjustment = proposedText.length();
			}
			
			// 유사검색
			boolean bSimilarMatch = XHTMLContentAssistProcessor.bSimilarSearch && StringUtil.isSimilarMatch( proposedText, m_unprefixedMatchString );

			boolean bExactlyMatch = beginsWith( proposedText, matchTagName );
			if( bExactlyMatch || bSimilarMatch ) {
				String proposedInfo = TagInfoProvider.getInfo( tagTypeDefinition.getTag() );

				// Every child starts at the same base relevance; children whose family is
				// preferred by the parent get 1201 so they sort ahead of the rest.
				int relevance = 1200;
				Image image = XMLEditorPluginImageHelper.getInstance().getImage( "icons/full/obj16/tag-generic.gif" );
				if( parentHasPreferred && preferredFamilies.contains( tagTypeDefinition.getTag().getFamily() ) ) {
					image = XMLEditorPluginImageHelper.getInstance().getImage( "icons/full/obj16/tag_generic_emphasized_obj.gif" );
					relevance += 1;
				}

				CustomCompletionProposal proposal = new CustomCompletionProposal( proposedText, m_replacementBeginPosition, m_replacementLength, cursorAdjustment, image, tagname, null, proposedInfo, relevance ) {
					/*
					 * (non-Javadoc)
					 * @see org.eclipse.jface.text.contentassist.CompletionProposal#startsWith(org.eclipse.jface.text.IDocument, int, java.lang.String)
					 */
					protected boolean startsWith( IDocument document, int offset, String word ) {
						int wordLength = word == null ? 0 : word.length();
						// A typed region longer than the word can never match, and this check also
						// keeps the substring calls below inside the word.
						if( offset > getReplacementOffset() + wordLength ) {
							return false;
						}
						try {
							int length = offset - getReplacementOffset();
							String start = document.get( getReplacementOffset(), length );

							if( word == null ) {
								return false;
							}
							// Once the typed text holds a prefix delimiter after its first
							// character, the whole qualified name is compared; otherwise the
							// word's own prefix is skipped, so typing "bu" matches "ui:button".
							if( start.indexOf( ':' ) > 0 ) {
								// user has typed prefix delimeter, use entire
								// contexts..
								return word.substring( 0, length ).equalsIgnoreCase( start );
							}
							int index = word.indexOf( ':' );
							if( index > 0 ) {
								// discount the prefix
								return word.regionMatches( true, index + 1, start, 0, length );
							}
							return word.substring( 0, length ).equalsIgnoreCase( start );
						} catch( BadLocationException e ) {
							return false;
						}
					}

					/*
					 * (non-Javadoc)
					 * 
					 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#apply(org.eclipse.jface.text.IDocument)
					 */

					public void apply( ITextViewer viewer, char trigger, int stateMask, int offset ) {
						IDocument document = viewer.getDocument();
						// get real cursor location (since viewer may be
						// 'filtering' out portions of the doc)
						int caretOffset = viewer.getTextWidget().getCaretOffset();
						// need to convert widget offset to document offset,
						// see
						// ProjectionViewer.widgetOffset2ModelOffset
						if( viewer instanceof ITextViewerExtension5 ) {
							ITextViewerExtension5 extension = (ITextViewerExtension5) viewer;
							caretOffset = extension.widgetOffset2ModelOffset( caretOffset );
						}
						else {
							caretOffset = viewer.getTextWidget().getCaretOffset() + viewer.getVisibleRegion().getOffset();
						}

						// When the caret sits at the replacement offset nothing has been typed
						// since the request, so the plain replacement applies.
						if( caretOffset == getReplacementOffset() ) {
							apply( document );
						}
						else {
							try {
								// caret 위치를 중심으로 앞부분과 뒷부분을 각각 replace한다.

								String replacementString = getReplacementString();
								int replacementRegionLength = getReplacementLength();
								int replacementOffset = getReplacementOffset();

								// replacement된 text 영역의 last offset
								int replacementEndOffset = replacementString.length() + replacementOffset;
								// The text after the caret is replaced first, so the offsets used
								// for the part before the caret stay valid.
								if( replacementEndOffset >= caretOffset ) {
									int replace_caretOffset = caretOffset;
									// caretOffset부터 replacement 영역 끝까지의 길이
									int replace_replacementLength = replacementOffset + replacementRegionLength - replace_caretOffset;
									// This is the caret's position inside the replacement string.
									// For example, with offset 10, a string of length 8 and caret
									// 13, the string is split at 3.
									int replaceStr_offset = replacementString.length() - (replacementEndOffset - caretOffset);
									// The caret can be past the end of the original region, in
									// which case nothing after the caret is removed, only
									// inserted.
									if( replace_replacementLength < 0 )
										replace_replacementLength = 0;

									// spacebar로 선택한 경우 '>' 앞에 공백을 넣는다.
									if( trigger == ' ' ) {
										String strReplacement = replacementString.substring( replaceStr_offset );
										strReplacement = strReplacement.replaceFirst( ">", " >" );
										document.replace( replace_caretOffset, replace_replacementLength, strReplacement );
									}
									else {
										document.replace( replace_caretOffset, replace_replacementLength, replacementString.substring( replaceStr_offset ) );
									}
								}
								// This replaces the text typed between the replacement offset and
								// the caret with the same-length head of the proposal, so the
								// caret lands between the two halves.
								if( caretOffset > replacementOffset ) {
									int replace_replacementLength = caretOffset - replacementOffset;
									document.replace( replacementOffset, replace_replacementLength, replacementString.substring( 0, replace_replacementLength ) );
								}
							} catch( BadLocationException e ) {
								apply( document );
							} catch( StringIndexOutOfBoundsException e ) {
								apply( document );
							}
						}

					}
				};
				if( bExactlyMatch ) {
					addProposal( proposal );
				}
				else if( bSimilarMatch ) {
					addSimilarProposal( proposal );
				}
			}

		}
		// 제안이 없으면 유사 제안을 사용하거나 입력 문자열을 줄여서 다시 검색한다.
		if( getProposals().isEmpty() && XHTMLContentAssistProcessor.bSimilarSearch ) {
			if( !getSimilarProposals().isEmpty() ) {
				addProposals( getSimilarProposals() );
			}
			else if( !Strings.isNullOrEmpty( matchTagName ) && matchTagName.length() > 1 ) {
				matchTagName = matchTagName.substring( 0, matchTagName.length() - 1 );
				addProposals( matchTagName, availableChildTags, parentHasPreferred, preferredFamilies );
			}
			else if( !Strings.isNullOrEmpty( matchTagName ) && matchTagName.length() == 1 && !" ".equals( matchTagName ) ) {
				matchTagName = " ";
				addProposals( matchTagName, availableChildTags, parentHasPreferred, preferredFamilies );
			}
		}

	}

	private boolean isStartTagCompleted() {
		if( m_node != null && m_node.getNodeType() != IDOMNode.TEXT_NODE ) {
			IStructuredDocumentRegion startStructuredDocRegion = m_node.getFirstStructuredDocumentRegion();
			// An ended first region means the start tag is already closed with '>', so only the
			// name is proposed rather than a whole generated tag.
			if( startStructuredDocRegion.isEnded() ) {
				return true;
			}
		}
		return false;
	}

	// node의 태그명과 모든 attribute가 tag 정의와 일치하는지 검사한다.
	private boolean matchAttributeList( IDOMNode node, ITag tag ) {
		if( node == null ) {
			return false;
		}

		String tagName = CMUtil.getTagName( node, tag );
		// This is a prefix check, so a partially typed node name still counts as matching the tag.
		if( !node.getNodeName().startsWith( tagName ) ) {
			return false;
		}

		NamedNodeMap attributes = node.getAttributes();
		// A node with no attributes falls through to false, so the full tag is still generated for
		// it.
		int n = attributes.getLength();
		for( int i = 0; i < n; i++ ) {
			Node attr = attributes.item( i );
			if( tag.getPropertyByName( attr.getNodeName() ) == null ) {
				return false;
			}
			// True is returned only after every attribute has been found among the tag's
			// properties.
			if( i == n - 1 ) {
				return true;
			}
		}
		return false;
	}
}
