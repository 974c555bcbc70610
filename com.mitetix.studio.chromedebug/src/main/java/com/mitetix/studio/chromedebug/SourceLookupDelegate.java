package com.mitetix.studio.chromedebug;

import org.eclipse.core.resources.IFile;

/**
 * Maps the URLs the debugged page loads to workspace files and back, for one kind of project.
 */
public interface SourceLookupDelegate {

    /**
     * The workspace file served at the URL, or null if the URL is not one of the project's files.
     */
    IFile getFile(String url);

    /**
     * The URL the file is served at.
     */
    String getUrl(IFile file);
}
