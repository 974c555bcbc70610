/*
 * Stand-in for WST HTML's org.eclipse.wst.html.core.internal.contentmodel.HTMLPropertyDeclaration
 * (Debian packages no org.eclipse.wst.html.core); only the member the TAU studio calls.
 */
package org.eclipse.wst.html.core.internal.contentmodel;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;

public interface HTMLPropertyDeclaration extends CMElementDeclaration {

	/**
	 * The element declarations this element may not be nested in, at any depth.
	 */
	CMNamedNodeMap getProhibitedAncestors();
}
