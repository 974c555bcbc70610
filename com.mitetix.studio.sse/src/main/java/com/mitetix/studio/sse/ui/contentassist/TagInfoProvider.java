package com.mitetix.studio.sse.ui.contentassist;

import com.mitetix.studio.contentmodel.taglib.IProperty;
import com.mitetix.studio.contentmodel.taglib.ITag;
import com.mitetix.studio.metadata.PropertyTypeType;

/**
 * <code>TagInfoProvider</code> is a handy utility class to return the HTML
 * representation of a tag or attribute.
 */
public class TagInfoProvider {

	protected static final String BOLD_START = "<b>"; //$NON-NLS-1$

	protected static final String BOLD_END = "</b>"; //$NON-NLS-1$

	protected static final String PARAGRAPH_START = "<p>"; //$NON-NLS-1$

	protected static final String PARAGRAPH_END = "</p>"; //$NON-NLS-1$

	protected static final String HEADING_START = "<h5>"; //$NON-NLS-1$

	protected static final String HEADING_END = "</h5>"; //$NON-NLS-1$

	protected static final String SPACE = " "; //$NON-NLS-1$

	protected static final String NEW_LINE = "<dl>"; //$NON-NLS-1$

	protected static final String LIST_BEGIN = "<ul>"; //$NON-NLS-1$

	protected static final String LIST_ELEMENT = "<li>"; //$NON-NLS-1$

	/**
	 * Returns a text representation of the property as HTML.
	 * 
	 * @param propertyType
	 * @return HTML
	 */
	public static String getInfo(IProperty propertyType) {

		StringBuilder sb = new StringBuilder();
		// The name always comes first as a bold paragraph, e.g. "<p><b>width</b></p>". Each later
		// section is added only when its value is present.
		sb.append(PARAGRAPH_START + BOLD_START).append(propertyType.getName()).append(BOLD_END+PARAGRAPH_END);

		String description = propertyType.getDescription();
		if (description != null)
			sb.append(PARAGRAPH_START).append(description).append(PARAGRAPH_END);

		PropertyTypeType type = propertyType.getType();
		if(type != null){
			sb.append(PARAGRAPH_START).append(BOLD_START).append("Property-type: ").append(BOLD_END);
			// The type is written through its toString().
			sb.append(type).append(PARAGRAPH_END);
		}
		
		String defaultValue = propertyType.getDefaultValue();
		if (defaultValue != null) {
			sb.append(PARAGRAPH_START).append(BOLD_START).append("Default-value: ").append(BOLD_END);
			sb.append(defaultValue).append(PARAGRAPH_END);
		}

		// A property that is not required gets no "Required" line at all, rather than "false".
		if (propertyType.isRequired()) {
			sb.append(PARAGRAPH_START).append(BOLD_START).append("Required: ").append(BOLD_END);
			sb.append("true").append(PARAGRAPH_END);
		}

		return sb.toString();
	}

	/**
	 * Returns a text representation of the tag as HTML.
	 * 
	 * @param tag
	 * @return HTML
	 */
	public static String getInfo(ITag tag) {
		// Same layout as the property info: a bold name, then the description only when it is not
		// null.
		StringBuilder sb = new StringBuilder().append(PARAGRAPH_START).append(BOLD_START).append(tag.getName());
		sb.append(BOLD_END + PARAGRAPH_END);

		String description = tag.getDescription();
		if (description != null)
			sb.append(PARAGRAPH_START).append(description).append(PARAGRAPH_END);

		return sb.toString();
	}
}
