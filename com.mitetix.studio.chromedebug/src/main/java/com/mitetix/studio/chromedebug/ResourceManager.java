package com.mitetix.studio.chromedebug;

import org.chromium.debug.core.model.VmResourceRef;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Resolves the scripts of the debugged page to files of the target project and back.
 */
class ResourceManager {
    private final IProject project;
    private final SourceLookupDelegate sourceLookupDelegate;

    ResourceManager(IProject project, SourceLookupDelegate sourceLookupDelegate) {
        this.project = project;
        this.sourceLookupDelegate = sourceLookupDelegate;
    }

    /**
     * The existing file behind a script reference or URL string, else null.
     */
    IFile findSource(Object object) {
        String url = null;
        if (object instanceof VmResourceRef) {
            url = ((VmResourceRef) object).getUrl();
        } else if (object instanceof String) {
            url = (String) object;
        }
        // Only script references and URL strings are mapped; any other object gives null.
        IFile file = url == null ? null : sourceLookupDelegate.getFile(url);
        // A file the delegate names but that is absent from the workspace also gives null.
        return file != null && file.exists() ? file : null;
    }

    /**
     * Null for files of other projects. The file must not be null.
     */
    VmResourceRef findVmResourceRef(IFile file) {
        if (!project.equals(file.getProject())) {
            return null;
        }
        return new VmResourceRef(sourceLookupDelegate.getUrl(file));
    }

    IProject getTargetProject() {
        return project;
    }
}
