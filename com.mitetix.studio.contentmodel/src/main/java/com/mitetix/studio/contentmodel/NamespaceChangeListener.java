/*
 * Callback run when the namespace settings file of a project changes.
 */
package com.mitetix.studio.contentmodel;

public interface NamespaceChangeListener {
	public void namespaceChanged();
}
